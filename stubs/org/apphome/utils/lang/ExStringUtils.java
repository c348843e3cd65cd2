/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.utils.lang;

public class ExStringUtils {

	/**
	 * Drops control characters but line feed and tab.
	 */
	public static String cleanSpecialChar(String text) {
		return null == text ? null : text.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", "");
	}
}
