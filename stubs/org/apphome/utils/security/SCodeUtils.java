/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.utils.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SCodeUtils {

	/**
	 * The stored form of a password: Base64 of its UTF-8 bytes.
	 */
	public static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
