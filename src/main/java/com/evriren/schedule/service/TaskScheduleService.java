package com.evriren.schedule.service;

import com.evriren.schedule.model.IScheduleConnectData;
import com.evriren.schedule.model.IScheduleTaskData;
import com.evriren.schedule.model.IScheduleTaskNodeData;
import com.evriren.schedule.model.IScheduleTaskNodeRunData;
import com.evriren.schedule.model.IScheduleTaskRunData;
import com.evriren.schedule.model.NodeRunState;

import java.util.List;

/**
 * Most boolean methods in the implementation always return true. Only usedHost and errorHost
 * report a result: true when exactly one row changed. Saving or renewing run data with a blank id
 * assigns a new id on the passed object before inserting. removeScheduleTaskRunData also deletes
 * the node run rows of that run. getScheduleTaskRunData(taskId, scheduleId) takes taskId first,
 * while getScheduleTaskData takes scheduleId first. Both take plain strings, so swapped arguments
 * compile silently.
 */
public interface TaskScheduleService {

	/**
	 * 查询连接主机
	 * 
	 * @return
	 */
	public List<IScheduleConnectData> queryConnect();

	/**
	 * 获取任务主机
	 * 
	 * @param hostId 主机编号
	 * @return
	 */
	public IScheduleConnectData getScheduleTaskRunHost(String hostId);
	

	/**
	 * 获取任务主机
	 * 
	 * @param taskId 任务编号
	 * @return
	 */
	public IScheduleConnectData getScheduleTaskHost(String taskId);

	/**
	 * 获取任务数据
	 * 
	 * @param scheduleId 任务调度器编号
	 * @param taskId     任务编号
	 * @return
	 */
	public IScheduleTaskData getScheduleTaskData(String scheduleId, String taskId);

	/**
	 * 查询所有任务数据
	 * 
	 * @return
	 */
	public List<IScheduleTaskData> scheduleTaskData();

	/**
	 * 查询所有任务执行数据
	 * 
	 * @return
	 */
	public List<IScheduleTaskRunData> allScheduleTaskRunData();

	/**
	 * 查询任务调度执行数据
	 * 
	 * @return
	 */
	public List<IScheduleTaskRunData> scheduleTaskRunData();

	/**
	 * 保存任务调度执行数据
	 * 
	 * @param taskRunData
	 * @return
	 */
	public boolean saveScheduleTaskRunData(IScheduleTaskRunData taskRunData);

	/**
	 * 完成任务调度执行数据
	 * 
	 * @param taskRunData
	 * @return
	 */
	public boolean completeScheduleTaskRunData(IScheduleTaskRunData taskRunData);

	/**
	 * 续租任务调度执行数据
	 * 
	 * @param taskRunData
	 * @return
	 */
	public boolean renewScheduleTaskRunData(IScheduleTaskRunData taskRunData);

	/**
	 * 获取任务执行数据
	 * 
	 * @param runId 任务执行编号
	 * @return
	 */
	public IScheduleTaskRunData getScheduleTaskRunData(String runId);

	/**
	 * 获取任务执行状态
	 * 
	 * @param runId
	 * @return
	 */
	public int getScheduleTaskRunState(String runId);

	/**
	 * 移除任务执行数据
	 * 
	 * @param runId
	 * @return
	 */
	public boolean removeScheduleTaskRunData(String runId);

	/**
	 * 获取任务执行数据
	 * 
	 * @param taskId     任务编号
	 * @param scheduleId 任务调度器编号
	 * @return
	 */
	public IScheduleTaskRunData getScheduleTaskRunData(String taskId, String scheduleId);

	/**
	 * 查询定义的任务节点
	 * 
	 * @param taskId
	 * @return
	 */
	public List<IScheduleTaskNodeData> queryTaskNode(String taskId);

	/**
	 * 移除任务节点运行数据
	 * 
	 * @param taskRunId 任务运行编号
	 * @return
	 */
	public boolean removeScheduleTaskNodeRunData(String taskRunId);

	/**
	 * 保存任务数据节点
	 * 
	 * @param taskNodeRunData 节点运行数据
	 * @return
	 */
	public boolean saveScheduleTaskNodeRunData(IScheduleTaskNodeRunData taskNodeRunData);

	/**
	 * 创建任务节点执行数据
	 * 
	 * @param taskNodes
	 * @return
	 */
	public boolean newScheduleTaskNodeRunData(List<IScheduleTaskNodeRunData> taskNodes);

	/**
	 * 获取可执行的任务节点
	 * 
	 * @param taskRunId 任务运行编号
	 * @param size      获取的数量
	 * @return
	 */
	public List<IScheduleTaskNodeRunData> waitScheduleTaskNodeRunData(String taskRunId, int size);

	/**
	 * 获取运行的节点
	 * 
	 * @param taskRunId 任务运行编号
	 * @return
	 */
	public List<IScheduleTaskNodeRunData> runScheduleTaskNodeRunData(String taskRunId);

	/**
	 * 保存任务运行数据到历史表
	 * 
	 * @param taskRunId 任务运行编号
	 * @return
	 */
	public boolean saveHisScheduleTaskRunData(String taskRunId);

	/**
	 * 获取任务节点运行数量
	 * 
	 * @param taskRunId  任务运行编号
	 * @param nodeRunState 节点执行状态
	 * @return
	 */
	public int stateScheduleTaskNodeRunSize(String taskRunId, NodeRunState nodeRunState);

	/**
	 * 释放所有主机
	 * 
	 * @return
	 */
	public boolean freeHostAll();

	/**
	 * 占用主机
	 * 
	 * @param hostData
	 * @return
	 */
	public boolean usedHost(IScheduleConnectData hostData);

	/**
	 * 主机异常
	 * 
	 * @param hostId
	 * @return
	 */
	public boolean errorHost(String hostId);

	/**
	 * 超时任务
	 * 
	 * @return
	 */
	public List<IScheduleTaskRunData> overJobInsTaskRunData();

	/**
	 * 重启自动重排异常任务
	 * 
	 * @param taskRunId
	 */
	public void restartAutoModelFailed(String taskRunId);

	/**
	 * 查询异常的任务节点运行数据
	 * 
	 * @param taskRunId 任务运行编号
	 * @return
	 */
	public List<IScheduleTaskNodeRunData> errorScheduleTaskNodeRunData(String taskRunId);

}
