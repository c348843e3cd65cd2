/*
 * Describes one run of a task under a schedule on a host. It holds the work state, four cycle
 * markers (last successful, current, next and last), start and end times, execution info and a
 * flag for ignoring failed nodes.
 */
package com.evriren.schedule.model;

import org.apphome.core.dto.IDTOData;
import org.apphome.utils.lang.Time;

public interface IScheduleTaskRunData extends IDTOData {

	public static final String id = "id";
	public static final String taskId = "taskId";
	public static final String scheduleId = "scheduleId";
	public static final String hostId = "hostId";
	public static final String workState = "workState";
	public static final String lsuccCycle = "lsuccCycle";
	public static final String curCycle = "curCycle";
	public static final String nextCycle = "nextCycle";
	public static final String startTime = "startTime";
	public static final String endTime = "endTime";
	public static final String exeInfo = "exeInfo";
	/**
	 * The key pairs with isIgnoreFailedNode, the bean form for a boolean, not a
	 * getIgnoreFailedNode getter.
	 */
	public static final String ignoreFailedNode = "ignoreFailedNode";
	public static final String lastCycle = "lastCycle";

	boolean isIgnoreFailedNode();

	void setIgnoreFailedNode(boolean ignoreFailedNode);

	String getId();

	void setId(String id);

	String getTaskId();

	void setTaskId(String taskId);

	String getScheduleId();

	void setScheduleId(String scheduleId);

	String getHostId();

	void setHostId(String hostId);

	int getWorkState();

	void setWorkState(int workState);

	/**
	 * All cycle markers are strings, so comparing or stepping them needs parsing first, unlike the
	 * Time start and end values.
	 */
	String getLsuccCycle();

	void setLsuccCycle(String lsuccCycle);

	String getCurCycle();

	void setCurCycle(String curCycle);

	String getNextCycle();

	void setNextCycle(String nextCycle);

	Time getStartTime();

	void setStartTime(Time startTime);

	Time getEndTime();

	void setEndTime(Time endTime);

	String getExeInfo();

	void setExeInfo(String exeInfo);

	String getLastCycle();

	void setLastCycle(String lastCycle);

}
