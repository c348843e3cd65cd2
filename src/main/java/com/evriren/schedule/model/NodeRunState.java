/*
 * Node run states are Wait 1, Run 2, Over 3 and Error 4. getValue and getEnumValue both return the
 * code, and getText and getDisplayValue both return the label.
 */
package com.evriren.schedule.model;

import org.apphome.utils.lang.IEnumValue;

public enum NodeRunState implements IEnumValue<Integer> {

	Wait(1, "等待"),
	Run(2, "运行"),
	Over(3, "结束"),
	Error(4, "出错");

	int value;
	String text;

	NodeRunState(int value, String text) {
		this.value = value;
		this.text = text;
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
