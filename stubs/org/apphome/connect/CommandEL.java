/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.connect;

import org.nutz.lang.Strings;
import org.nutz.lang.segment.Segments;
import org.nutz.lang.util.Context;

public class CommandEL {

	/**
	 * Fills each ${name} of the command and its arguments from the context (unknown names stay as
	 * they are), joined with one space when there are arguments.
	 */
	public static String asCommand(String command, String arguments, Context context) {
		String text = Segments.replace(command, context);
		return Strings.isBlank(arguments) ? text : text + " " + Segments.replace(arguments, context);
	}
}
