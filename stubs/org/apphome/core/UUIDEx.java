/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.core;

import java.util.UUID;

public class UUIDEx {

	private final UUID uuid;

	private UUIDEx(UUID uuid) {
		this.uuid = uuid;
	}

	public static UUIDEx randomUUID() {
		return new UUIDEx(UUID.randomUUID());
	}

	public String to32String() {
		return uuid.toString().replace("-", "");
	}
}
