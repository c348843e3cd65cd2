/*
 * Describes a task together with the schedule it runs under. It holds the task id, name, code,
 * type and note, then the schedule's id, type, interval, state and offset, each with a constant
 * naming its property.
 */
package com.evriren.schedule.model;

import org.apphome.core.dto.IDTOData;

public interface IScheduleTaskData extends IDTOData {

	public static final String taskId = "taskId";
	public static final String taskName = "taskName";
	public static final String taskCode = "taskCode";
	public static final String taskType = "taskType";
	public static final String taskNote = "taskNote";
	public static final String scheduleId = "scheduleId";
	public static final String scheduleType = "scheduleType";
	public static final String scheduleIntvl = "scheduleIntvl";
	public static final String scheduleState = "scheduleState";
	public static final String scheduleOffset = "scheduleOffset";

	String getTaskId();

	void setTaskId(String taskId);

	String getTaskName();

	void setTaskName(String taskName);

	String getTaskCode();

	void setTaskCode(String taskCode);

	int getTaskType();

	void setTaskType(int taskType);

	String getTaskNote();

	void setTaskNote(String taskNote);

	String getScheduleId();

	void setScheduleId(String scheduleId);

	int getScheduleType();

	void setScheduleType(int scheduleType);

	/**
	 * The interval is kept as text; ScheduleTaskInterval.reverse parses JSON text into an interval
	 * object and returns null when parsing fails.
	 */
	String getScheduleIntvl();

	void setScheduleIntvl(String scheduleIntvl);

	/**
	 * Stored as a raw int, which ScheduleState.isSelf compares directly.
	 */
	int getScheduleState();

	void setScheduleState(int scheduleState);

	int getScheduleOffset();

	void setScheduleOffset(int scheduleOffset);

}
