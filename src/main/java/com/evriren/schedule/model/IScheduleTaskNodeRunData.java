/*
 * Describes one run of a node inside a task run. It holds the ids of the run, task, schedule,
 * host, task run and node, plus the command text, work state, cycle, start and end times,
 * execution info, state, retry count, and the host's ip and user.
 */
package com.evriren.schedule.model;

import org.apphome.core.dto.IDTOData;
import org.apphome.utils.lang.Time;

public interface IScheduleTaskNodeRunData extends IDTOData {

	public static final String id = "id";
	public static final String taskId = "taskId";
	public static final String scheduleId = "scheduleId";
	public static final String hostId = "hostId";
	public static final String taskRunId = "taskRunId";
	public static final String nodeId = "nodeId";
	public static final String command = "command";
	public static final String workState = "workState";
	public static final String curCycle = "curCycle";
	public static final String startTime = "startTime";
	public static final String endTime = "endTime";
	public static final String exeInfo = "exeInfo";
	public static final String state = "state";
	public static final String retry = "retry";
	public static final String ip = "ip";
	/**
	 * Unlike every other constant here, this key differs from its property name: getUser and
	 * setUser map to "username".
	 */
	public static final String user = "username";

	String getIp();

	void setIp(String ip);

	String getUser();

	void setUser(String user);

	String getId();

	void setId(String id);

	String getTaskId();

	void setTaskId(String taskId);

	String getScheduleId();

	void setScheduleId(String scheduleId);

	String getHostId();

	void setHostId(String hostId);

	String getTaskRunId();

	void setTaskRunId(String taskRunId);

	String getNodeId();

	void setNodeId(String nodeId);

	String getCommand();

	void setCommand(String command);

	int getWorkState();

	void setWorkState(int workState);

	/**
	 * The cycle is text, while start and end times use Time.
	 */
	String getCurCycle();

	void setCurCycle(String curCycle);

	Time getStartTime();

	void setStartTime(Time startTime);

	Time getEndTime();

	void setEndTime(Time endTime);

	String getExeInfo();

	void setExeInfo(String exeInfo);

	int getState();

	void setState(int state);

	int getRetry();

	void setRetry(int retry);

}
