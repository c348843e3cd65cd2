/*
 * Stores and reads scheduling state: connect hosts, task definitions, task runs and their node
 * runs. Each method puts its arguments into a parameter map (or a DTO) and runs one named
 * statement through the PE template. Save and renew methods choose between insert and update by
 * whether the id is blank. Deleting a run clears its node runs first, and copying a run to history
 * also copies its node runs inside one transaction. Host claim and error calls report success only
 * when exactly one row changed.
 */
package com.evriren.schedule.service;

import com.evriren.schedule.model.IScheduleConnectData;
import com.evriren.schedule.model.IScheduleTaskData;
import com.evriren.schedule.model.IScheduleTaskNodeData;
import com.evriren.schedule.model.IScheduleTaskNodeRunData;
import com.evriren.schedule.model.IScheduleTaskRunData;
import com.evriren.schedule.model.NodeRunState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apphome.core.dto.DTODataUtils;
import org.apphome.core.jdbc.PETemplate;
import org.apphome.utils.lang.Dates;
import org.apphome.utils.lang.Time;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;

/**
 * 任务调度服务
 *
 */
@IocBean
public class TaskScheduleServiceImpl extends BizService implements TaskScheduleService {

	@Override
	public List<IScheduleConnectData> queryConnect() {
		// Null parameters run the host statement with no filter; getScheduleTaskRunHost reuses the
		// same statement with a hostId to fetch a single host.
		return getPETemplate().doQuery("taskschedule.host.query", null, IScheduleConnectData.class);
	}

	@Override
	public IScheduleConnectData getScheduleTaskRunHost(String hostId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hostId", hostId);
		return getPETemplate().get("taskschedule.host.query", params, IScheduleConnectData.class);
	}

	@Override
	public IScheduleConnectData getScheduleTaskHost(String taskId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskId", taskId);
		return getPETemplate().get("taskschedule.task.host.query", params, IScheduleConnectData.class);
	}

	@Override
	public IScheduleTaskData getScheduleTaskData(String scheduleId, String taskId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("scheduleId", scheduleId);
		params.put("taskId", taskId);
		return getPETemplate().get("taskschedule.schedule.query", params, IScheduleTaskData.class);
	}

	@Override
	public List<IScheduleTaskData> scheduleTaskData() {
		return getPETemplate().doQuery("taskschedule.schedule.biz.query", null, IScheduleTaskData.class);
	}

	@Override
	public List<IScheduleTaskRunData> allScheduleTaskRunData() {
		return getPETemplate().doQuery("taskschedule.task.run.query", null, IScheduleTaskRunData.class);
	}

	@Override
	public List<IScheduleTaskRunData> scheduleTaskRunData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The current time, formatted by Dates.formatDateTime, is bound as now, so the rows
		// returned depend on when this is called.
		params.put("now", Dates.formatDateTime(new Time()));
		return getPETemplate().doQuery("taskschedule.task.schedule.run.query", params, IScheduleTaskRunData.class);
	}

	@Override
	public boolean saveScheduleTaskRunData(IScheduleTaskRunData data) {
		// A blank id (null, empty or whitespace) means a new row: a uuid is written onto the
		// caller's object before the insert, so the caller sees the generated id afterwards. The
		// method returns true whatever the affected row count is.
		if (Strings.isBlank(data.getId())) {
			data.setId(uuid());
			getPETemplate().update("taskschedule.task.run.new", DTODataUtils.go(data));
		} else {
			getPETemplate().update("taskschedule.task.run.update", DTODataUtils.go(data));
		}
		return true;
	}

	@Override
	public boolean completeScheduleTaskRunData(IScheduleTaskRunData data) {
		getPETemplate().update("taskschedule.task.run.complete", DTODataUtils.go(data));
		return true;
	}

	@Override
	public boolean renewScheduleTaskRunData(IScheduleTaskRunData data) {
		// Same insert-or-update choice as saveScheduleTaskRunData, but an existing row goes
		// through the renew statement instead of the general update.
		if (Strings.isBlank(data.getId())) {
			data.setId(uuid());
			getPETemplate().update("taskschedule.task.run.new", DTODataUtils.go(data));
		} else {
			getPETemplate().update("taskschedule.task.run.renew", DTODataUtils.go(data));
		}
		return true;
	}

	@Override
	public IScheduleTaskRunData getScheduleTaskRunData(String runId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("runId", runId);
		// The run query is shared by three methods: no parameters lists all runs, runId picks one
		// run here, and taskId with scheduleId picks one run in the two-argument overload.
		return getPETemplate().get("taskschedule.task.run.query", params, IScheduleTaskRunData.class);
	}

	@Override
	public int getScheduleTaskRunState(String runId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("runId", runId);
		return getPETemplate().get("taskschedule.task.run.state.query", params, Integer.class);
	}

	@Override
	public boolean removeScheduleTaskRunData(String runId) {
		//移除任务节点数据
		this.removeScheduleTaskNodeRunData(runId);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("runId", runId);
		//移除任务数据
		getPETemplate().update("taskschedule.task.run.delete", params);
		return true;
	}
	
	@Override
	public IScheduleTaskRunData getScheduleTaskRunData(String taskId, String scheduleId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("scheduleId", scheduleId);
		params.put("taskId", taskId);
		return getPETemplate().get("taskschedule.task.run.query", params, IScheduleTaskRunData.class);
	}

	@Override
	public List<IScheduleTaskNodeData> queryTaskNode(String taskId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskId", taskId);
		return getPETemplate().doQuery("taskschedule.tasknode.query", params, IScheduleTaskNodeData.class);
	}

	@Override
	public boolean removeScheduleTaskNodeRunData(String taskRunId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskRunId", taskRunId);
		getPETemplate().update("taskschedule.task.node.run.delete", params);
		return true;
	}

	@Override
	public boolean saveScheduleTaskNodeRunData(IScheduleTaskNodeRunData data) {
		if (Strings.isBlank(data.getId())) {
			data.setId(uuid());
			getPETemplate().update("taskschedule.task.node.run.new", DTODataUtils.go(data));
		} else {
			getPETemplate().update("taskschedule.task.node.run.update", DTODataUtils.go(data));
		}
		return true;
	}

	@Override
	public boolean newScheduleTaskNodeRunData(List<IScheduleTaskNodeRunData> taskNodes) {
		// All nodes go through the insert statement as one batch and are sent by flush; unlike
		// saveScheduleTaskNodeRunData, no uuid is assigned here, so each item is inserted with the
		// id it already carries.
		PETemplate.IBatchExecutor batch = getPETemplate().batch("taskschedule.task.node.run.new");
		batch.addBatch(DTODataUtils.go(taskNodes));
		batch.flush();
		return true;
	}

	@Override
	public List<IScheduleTaskNodeRunData> waitScheduleTaskNodeRunData(String taskRunId, int size) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskRunId", taskRunId);
		// size is bound alongside the run id so the statement returns at most that many waiting
		// nodes.
		params.put("size", size);
		return getPETemplate().doQuery("taskschedule.task.node.run.wait.query", params, IScheduleTaskNodeRunData.class);
	}

	@Override
	public List<IScheduleTaskNodeRunData> runScheduleTaskNodeRunData(String taskRunId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskRunId", taskRunId);
		return getPETemplate().query("taskschedule.task.node.run.query", params, IScheduleTaskNodeRunData.class);
	}
	
	@Override
	public List<IScheduleTaskNodeRunData> errorScheduleTaskNodeRunData(String taskRunId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskRunId", taskRunId);
		return getPETemplate().query("taskschedule.task.node.error.query", params, IScheduleTaskNodeRunData.class);
	}

	@Override
	@Aop(value = "txREAD_COMMITTED")
	public boolean saveHisScheduleTaskRunData(String taskRunId) {
		// The run history statement reads runId and the node history statement reads taskRunId, so
		// the same value is bound under both names. The transaction aspect makes the two copies
		// commit or roll back together.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("runId", taskRunId);
		params.put("taskRunId", taskRunId);
		getPETemplate().update("taskschedule.task.run.his.save", params);
		getPETemplate().update("taskschedule.task.node.run.his.save", params);
		return true;
	}

	@Override
	public int stateScheduleTaskNodeRunSize(String taskRunId, NodeRunState state) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskRunId", taskRunId);
		// With a null state no workState key is bound, so the statement counts nodes of the run
		// without a state filter; otherwise the state's getValue is used.
		if (null != state)
			params.put("workState", state.getValue());
		return getPETemplate().get("taskschedule.task.node.run.state.count", params, Integer.class);
	}

	@Override
	public boolean freeHostAll() {
		// Goes through BizService.update with a null DTO, so the statement gets no parameters.
		this.update("host.all.free", null);
		return true;
	}

	@Override
	public boolean usedHost(IScheduleConnectData data) {
		int update = this.update("host.used", data);
		// False when no row or more than one row changed, e.g. 0 rows when the host could not be
		// claimed.
		return update == 1;
	}

	@Override
	public boolean errorHost(String hostId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", hostId);
		// As with usedHost, only an update of exactly one row counts as success.
		int update = getPETemplate().update("host.error", params);
		return update == 1;
	}

	@Override
	public List<IScheduleTaskRunData> overJobInsTaskRunData() {
		return getPETemplate().doQuery("job.task.ins.over", null, IScheduleTaskRunData.class);
	}

	@Override
	public void restartAutoModelFailed(String taskInsId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The run id is bound under the key id for the restart statement.
		params.put("id", taskInsId);
		getPETemplate().update("auto.remodel.task.ins.restart", params);
	}

	
}
