/*
 * A node-run record extended with the time the history entry was created.
 */
package com.evriren.schedule.model;

import org.apphome.utils.lang.Time;

public interface IScheduleHistoryData extends IScheduleTaskNodeRunData {

	public static final String createTime = "createTime";

	Time getCreateTime();

	void setCreateTime(Time createTime);
}
