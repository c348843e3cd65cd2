/*
 * Task run states are numbered 0 to 7 in declaration order, from WAIT to WAIT4RESTART, each with a
 * label; isSelf compares an int against the code.
 */
package com.evriren.schedule.model;

import org.apphome.utils.lang.IEnumValue;

public enum TaskRunState implements IEnumValue<Integer>{
	
	WAIT(0,"等待"), INIT(1,"初始"), RUN(2,"运行") , STOP(3,"暂停"), BREAK(4,"停止")
	, COMPLETE(5,"完成") , FAILED(6,  " 失败") , WAIT4RESTART(7,"继续");
	
	int value;
	String text;
	
	
	/**
	 * Returns null, not a default, when no state has the code, so callers must check before use.
	 */
	public static TaskRunState getState(int value) {
		for(TaskRunState st: TaskRunState.values()) {
			if(st.getValue() == value){
				return st;
			}
		}
		return null;
	}

	TaskRunState(int value , String text) {
		this.value = value;
		this.text = text;
	}
	
	public boolean isSelf(int state){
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
