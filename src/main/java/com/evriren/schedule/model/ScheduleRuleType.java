package com.evriren.schedule.model;

import org.apphome.utils.lang.IEnumValue;

/**
 * The rule kind of a ScheduleTaskInterval, stored as its type.
 */
public enum ScheduleRuleType implements IEnumValue<Integer> {

	ONCE(0, "一次"),
	MINUTE(1, "每分钟"),
	DAY(2, "每天"),
	WEEK(3, "每周"),
	MONTH(4, "每月");

	int value;
	String text;

	ScheduleRuleType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	/**
	 * Returns null for an unknown value, as TaskRunState.getState does.
	 */
	public static ScheduleRuleType getType(int value) {
		for (ScheduleRuleType type : ScheduleRuleType.values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}

	@Override
	public Integer getEnumValue() {
		return value;
	}

	public String getDisplayValue() {
		return text;
	};

}
