/*
 * Schedule kinds are Flow 0 and Job 1; the field called name holds the label and is separate from
 * Enum.name().
 */
package com.evriren.schedule.model;

import org.apphome.utils.lang.IEnumValue;

public enum ScheduleType implements IEnumValue<Integer> {
	Flow(0, "流式任务"),
	Job(1, "定时任务");

	int value;
	String name;

	ScheduleType(int v, String n) {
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
