/*
 * Task kinds are SSH 0, labeled Shell, and JDBC 1; getEnumValue gives the code and getDisplayValue
 * the label.
 */
package com.evriren.schedule.model;

import org.apphome.utils.lang.IEnumValue;

public enum TaskType implements IEnumValue<Integer> {
	SSH(0, "Shell"),
	JDBC(1, "JDBC");

	int value;
	String name;

	TaskType(int v, String n) {
		this.value = v;
		this.name = n;
	}

	@Override
	public Integer getEnumValue() {
		return value;
	};

	public String getDisplayValue() {
		return name;
	}
}
