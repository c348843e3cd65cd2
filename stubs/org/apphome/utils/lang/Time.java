/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.utils.lang;

import java.util.Date;

/**
 * A moment, as java.util.Date.
 */
public class Time extends Date {

	private static final long serialVersionUID = 1L;

	public Time() {
		super();
	}

	public Time(long time) {
		super(time);
	}
}
