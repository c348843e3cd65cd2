/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.core.service;

import org.nutz.mvc.Mvcs;

public class BizServiceUtils {

	/**
	 * The IoC bean of the given type.
	 */
	public static <T> T getService(Class<T> type) {
		return Mvcs.ctx().getDefaultIoc().getByType(type);
	}
}
