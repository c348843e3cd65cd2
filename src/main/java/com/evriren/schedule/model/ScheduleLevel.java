/*
 * Schedule levels run from NU 0 to HIGH 3; unlike the other enums here, the constructor takes the
 * label first, then the code.
 */
package com.evriren.schedule.model;

import org.apphome.utils.lang.IEnumValue;

public enum ScheduleLevel implements IEnumValue<Integer> {

	NU("无", 0),
	LOW("低", 1),
	MIDDLE("中", 2),
	HIGH("高", 3);

	String label;
	int value;

	ScheduleLevel(String label, int value) {
		this.label = label;
		this.value = value;
	}

	@Override
	public Integer getEnumValue() {
		return value;
	};

	public String getDisplayValue() {
		return label;
	};

}
