/*
 * Enabled is 1 and Disabled 0, the reverse of declaration order, so ordinal() does not match the
 * code. isSelf compares a stored int against the code.
 */
package com.evriren.schedule.model;

import org.apphome.utils.lang.IEnumValue;

public enum ScheduleState implements IEnumValue<Integer> {
	Enabled(1, "启用"),
	Disabled(0, "禁用");

	int value;
	String text;

	ScheduleState(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public boolean isSelf(int state) {
		return value == state;
	}

	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	@Override
	public Integer getEnumValue() {
		return value;
	}

	public String getDisplayValue() {
		return text;
	};

}
