/*
 * Contract for one pooled host connection: the pool checks enable, connect and isFree before
 * handing it to an executor, which then calls run.
 */
package com.evriren.schedule.server;

import com.evriren.schedule.model.IScheduleTaskRunData;

import org.apphome.connect.ConnnectConfig;

public interface ConnectRunner {


	/**
	 * 初始化连接
	 */
	public boolean connect();

	public ConnnectConfig config();

	public int max();

	public boolean isFree();

	public boolean isLimited();

	public boolean isEmpty();

	public void run(IScheduleTaskRunData taskRunData);

	public boolean enable();

	public void disable();

	void destroy();

}
