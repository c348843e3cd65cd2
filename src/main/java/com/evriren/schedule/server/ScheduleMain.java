/*
 * Thread that drives the scheduler. On start it frees every host and loads enabled hosts into a
 * shared static pool, closes finished job instances and re-initialises records left in RUN or
 * INIT. It then loops, polling the service for enabled schedules and run records and dispatching
 * each record by its state to a pooled runner. The volatile flags work, sleep and restart are set
 * by other threads. After offWork ends the loop, runners are disabled and drained from the pool,
 * and a pending restart calls run() again on this same thread.
 */
package com.evriren.schedule.server;

import com.evriren.schedule.ScheduleConstants;
import com.evriren.schedule.model.IScheduleConnectData;
import com.evriren.schedule.model.IScheduleTaskData;
import com.evriren.schedule.model.IScheduleTaskRunData;
import com.evriren.schedule.model.ScheduleRuleType;
import com.evriren.schedule.model.ScheduleState;
import com.evriren.schedule.model.ScheduleTaskInterval;
import com.evriren.schedule.model.ScheduleType;
import com.evriren.schedule.model.TaskRunState;
import com.evriren.schedule.service.TaskScheduleService;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.apphome.core.UUIDEx;
import org.apphome.core.dto.DTODataUtils;
import org.apphome.core.service.BizServiceUtils;
import org.apphome.utils.lang.Dates;
import org.nutz.lang.Lang;
import org.nutz.log.Log;
import org.nutz.log.Logs;

public class ScheduleMain extends Thread {

	private static final Log log = Logs.get();
	/**
	 * Static, so every ScheduleMain shares one pool; constructing it here also creates the pool's
	 * static queue, which loadConnect uses.
	 */
	private static ScheduleConnectPool hostPool = new ScheduleConnectPool();

	private TaskScheduleService service;
	/**
	 * These flags are volatile because other threads call offWork, sleep, getup and restart while
	 * this thread reads them in its loop.
	 */
	private volatile boolean work = true;
	private volatile boolean restart = false;
	private volatile boolean sleep = false;
	/**
	 * Holds this value until run assigns a fresh random UUID string on each start.
	 */
	private String scheduleId = "xxx";

	public ScheduleMain() {
		super(ScheduleMain.class.getSimpleName() + "-thread");
		service = BizServiceUtils
				.getService(TaskScheduleService.class);
	}

	/**
	 * 加载连接到队列
	 * 
	 */
	void loadScheduleHost() {
		List<IScheduleConnectData> hosts = service.queryConnect();
		for (IScheduleConnectData host : hosts) {
			if (host.isEnable()) {
				// loadConnect returns null when connecting fails (it destroys that runner first),
				// so the host is marked errored instead of used.
				if (null != hostPool.loadConnect(host)) {
					service.usedHost(host);
				} else {
					service.errorHost(host.getId());
				}
			} else {
				// A disabled host goes through pool selection with a no-op executor: a pooled
				// runner matching its ip, id and user is checked and removed if its own enable()
				// is false, otherwise any free runner is picked; nothing is executed, and the call
				// may block until a runner is free.
				hostPool.run(new ConnectExecutor() {

					@Override
					public void exec(ConnectRunner runner) {

					}
				}, host);
			}
		}
	}

	/**
	 * 启用调度
	 * 
	 */
	void enableSchedule(IScheduleTaskData scheduleTask) {
		// Built with no prior cycle, so the record gets its first cycle.
		IScheduleTaskRunData newRunTask = newRunTask(scheduleTask, null);
		waitScheduleTask(newRunTask);
	}

	/**
	 * 等待调度
	 * 
	 */
	void waitScheduleTask(IScheduleTaskRunData taskRunData) {
		// 判断下是都到执行时间
		if (null == taskRunData.getCurCycle()) {
			// A record without a current cycle has nothing to run, so it goes to completion with
			// whatever state it carries, for example FAILED from newRunTask.
			service.completeScheduleTaskRunData(taskRunData);
		} else {
			// Otherwise it is marked WAIT, so a later pass of the scheduling loop dispatches it to
			// runScheduleTask.
			taskRunData.setWorkState(TaskRunState.WAIT.getValue());
			service.renewScheduleTaskRunData(taskRunData);
		}
	}

	/**
	 * 初始化命令
	 * 
	 */
	void initScheduleTask(IScheduleTaskRunData taskRunData) {
		IScheduleConnectData hostConfig = service
				.getScheduleTaskRunHost(taskRunData.getHostId());
		// A null host config, or one with no matching pooled runner, falls back to any free
		// runner; pool.run may block while the chosen runner is busy or unreachable.
		hostPool.run(new ScheduleTaskExecutor(taskRunData), hostConfig);
	}

	/**
	 * 执行调度任务
	 * 
	 */
	void runScheduleTask(IScheduleTaskRunData taskRunData) {
		// Unlike initScheduleTask, the host comes from the task definition, not from the host id
		// stored on the run record.
		IScheduleConnectData hostConfig = service
				.getScheduleTaskHost(taskRunData.getTaskId());
		hostPool.run(new ScheduleTaskExecutor(taskRunData), hostConfig);
	}

	/**
	 * 任务执行完提交
	 * 
	 */
	void overScheduleTask(IScheduleTaskRunData taskRunData) {
		IScheduleTaskData scheduleTask = service.getScheduleTaskData(
				taskRunData.getScheduleId(), taskRunData.getTaskId());
		IScheduleTaskRunData nextScheduleTask = newRunTask(scheduleTask,
				taskRunData.getCurCycle());
		// 完成任务需要
		nextScheduleTask.setId(taskRunData.getId());
		nextScheduleTask.setWorkState(TaskRunState.COMPLETE.getValue());
		waitScheduleTask(nextScheduleTask);
	}

	/**
	 * 重新加载调度任务
	 * 
	 */
	void reloadScheduleTask(IScheduleTaskRunData taskRunData) {
		int workState = taskRunData.getWorkState();

		// Only records left in RUN or INIT are re-sent to their recorded host for initialisation;
		// records in other states wait for the scheduling loop.
		if (TaskRunState.RUN.isSelf(workState)
				|| TaskRunState.INIT.isSelf(workState)) {
			// 通知初始化
			initScheduleTask(taskRunData);
		}

	}

	/**
	 * 创建执行任务
	 * 
	 */
	IScheduleTaskRunData newRunTask(IScheduleTaskData scheduleTask,
			String lsuccCycle) {
		IScheduleTaskRunData runData = DTODataUtils
				.newProxy(IScheduleTaskRunData.class);
		runData.setTaskId(scheduleTask.getTaskId());
		runData.setScheduleId(scheduleTask.getScheduleId());

		ScheduleTaskInterval interval = ScheduleTaskInterval.reverse(scheduleTask
				.getScheduleIntvl());
		// An unknown interval code yields a FAILED record without cycles, which waitScheduleTask
		// then sends to completion.
		if (null == interval) {
			runData.setWorkState(TaskRunState.FAILED.getValue());
			runData.setExeInfo("获取调度任务当前周期出错.");
			return runData;
		}

		Date lastCycle = Dates.toDateTime(lsuccCycle);
		// ONCE intervals and every schedule type other than Job take the interval's current cycle
		// relative to the last cycle; recurring Jobs advance only when they are due.
		if (ScheduleRuleType.ONCE.getEnumValue().intValue() == interval
				.getType()
				|| ScheduleType.Job.getEnumValue().intValue() != scheduleTask
						.getScheduleType()) {
			runData.setCurCycle(Dates.formatDateTime(interval
					.getCurCycle(lastCycle)));
		} else {
			Date now = new Date();
			runData.setCurCycle(lsuccCycle);
			// The last cycle is kept while it is still in the future. Example: last 11:00 and now
			// 10:05 keeps 11:00; last 10:00 and now 10:05 takes getNextCycle(10:00, 10:05)
			// instead.
			if (null == lastCycle || lastCycle.getTime() <= now.getTime()) {
				runData.setCurCycle(Dates.formatDateTime(interval
						.getNextCycle(lastCycle, now)));
			}
		}

		// nextCycle is one interval step after curCycle and is set only when a current cycle
		// exists.
		if (null != runData.getCurCycle()) {
			Date curCycle = Dates.toDateTime(runData.getCurCycle());
			runData.setNextCycle(Dates.formatDateTime(interval
					.getNextCycle(curCycle)));
		}

		return runData;
	}

	@Override
	public void run() {
		// The constructor gives no Runnable target, so Thread.run does nothing here.
		super.run();
		// Flags are reset on each start, because a restart re-enters run() from overSchedule on
		// this thread.
		work = true;
		sleep = false;
		scheduleId = UUIDEx.randomUUID().to32String();

		// 初始化处理机
		initScheduleHost();

		// 加载调度信息
		loadScheduleData();

		// 开始调度
		try {
			// An exception escaping the loop is logged and control still reaches overSchedule, so
			// runners are still disabled and drained.
			scheduling();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.errorf("调度运行异常：%s", e);
			}
		}

		// 结束调度
		overSchedule();

	}

	/**
	 * 初始化处理机
	 * 
	 */
	protected void initScheduleHost() {
		if (log.isInfoEnabled()) {
			log.info("初始化处理机开始.");
		}
		// 初始化处理机
		// All hosts are freed first, so only hosts that connect now are marked used.
		service.freeHostAll();
		loadScheduleHost();
		if (log.isInfoEnabled()) {
			log.info("初始化处理机结束.");
		}
	}

	/**
	 * 初始化时 需要将在途的任务改
	 * 
	 */
	protected void loadScheduleData() {
		if (log.isInfoEnabled()) {
			log.info("开始加载调度数据.");
		}
		// Job instances reported as over are rolled to their next cycle before in-flight records
		// are reloaded.
		List<IScheduleTaskRunData> overJobIns = service.overJobInsTaskRunData();
		for (IScheduleTaskRunData taskRunData : overJobIns) {
			overScheduleTask(taskRunData);
		}

		// 初始化在途任务
		List<IScheduleTaskRunData> allRunTasks = service.allScheduleTaskRunData();
		for (IScheduleTaskRunData task : allRunTasks) {

			try {
				reloadScheduleTask(task);
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debugf("加载调度任务[scheduleId:%s]出错:",
							task.getScheduleId(), e);
				}
				// A failing record is saved as FAILED with the exception message, so one bad
				// record does not stop the rest from loading.
				task.setExeInfo(e.getMessage());
				task.setWorkState(TaskRunState.FAILED.getValue());
				service.saveScheduleTaskRunData(task);
			}
		}
		if (log.isInfoEnabled()) {
			log.info("调度数据加载完成.");
		}
	}

	/**
	 * 进入调度状态
	 * 
	 */
	protected void scheduling() {
		if (log.isInfoEnabled()) {
			log.info("调度服务运行开始.");
		}
		// Exits only after offWork clears work, which is noticed once the current pass and its
		// sleep are done.
		while (work) {
			// 获取调度休息时间
			int waitTime = ScheduleConstants.scheduleMainWaitTime();

			// While asleep the thread still wakes every waitTime ms but only logs; getup resumes
			// dispatching on the next pass.
			if (!sleep) {
				// 执行调度初始化
				List<IScheduleTaskData> scheduleTasks = service
						.scheduleTaskData();
				for (IScheduleTaskData scheduleTask : scheduleTasks) {
					if (ScheduleState.Enabled.isSelf(scheduleTask
							.getScheduleState())) {
						try {
							// Runs on every pass for each enabled schedule; a failure is logged
							// per task so the remaining schedules are still handled.
							enableSchedule(scheduleTask);
						} catch (Exception e) {
							if (log.isErrorEnabled()) {
								log.errorf("启用任务[%s]调度出错：%s",
										scheduleTask.getTaskId(), e);
							}
						}
					}
				}

				// 执行调度开始执行等状态
				List<IScheduleTaskRunData> runTasks = service
						.scheduleTaskRunData();
				for (IScheduleTaskRunData task : runTasks) {
					try {

						// WAIT and WAIT4RESTART run on the task's host, INIT initialises on the
						// record's host, and COMPLETE rolls over to the next cycle; other states
						// such as RUN are skipped.
						if (TaskRunState.WAIT.isSelf(task.getWorkState())) {
							runScheduleTask(task);
						} else if (TaskRunState.INIT.isSelf(task
								.getWorkState())) {
							initScheduleTask(task);
						} else if (TaskRunState.COMPLETE.isSelf(task
								.getWorkState())) {
							overScheduleTask(task);
						} else if (TaskRunState.WAIT4RESTART.isSelf(task
								.getWorkState())) {
							runScheduleTask(task);
						}

					} catch (Exception e) {
						if (log.isDebugEnabled()) {
							log.debugf("运行调度任务[scheduleId:%s]出错:",
									task.getScheduleId(), e);
						}
						task.setExeInfo(e.getMessage());
						task.setWorkState(TaskRunState.FAILED.getValue());
						service.saveScheduleTaskRunData(task);
					}
				}

				if (log.isInfoEnabled()) {
					// The pattern groups thousands, so 60000 is logged as 60,000.
					log.infof("调度休息时间 %sms",
							new DecimalFormat(",###").format(waitTime));
				}

			} else {
				if (log.isInfoEnabled()) {
					log.infof("调度服务停止!");
				}
			}
			// 休息
			Lang.quiteSleep(waitTime);
		}
		if (log.isInfoEnabled()) {
			log.info("调度服务运行结束.");
		}
	}

	/**
	 * 程序结束时，停用并销毁所有连接
	 * 
	 */
	protected void overSchedule() {

		if (log.isInfoEnabled()) {
			log.info("调度服务停止开始.");
		}

		// Disabling comes first, so freeRunner treats every runner as unusable while draining.
		hostPool.runAll(new ConnectExecutor() {
			@Override
			public void exec(ConnectRunner runner) {
				if (null != runner) {
					runner.disable();
				}
			}

		});
		// Each run(..., null) lets freeRunner poll the runners. A runner whose enable() is false
		// is not re-offered and is destroyed only if isEmpty. The loop ends when the queue holds
		// no runners.
		while (hostPool.size() != 0) {
			hostPool.run(new ConnectExecutor() {
				@Override
				public void exec(ConnectRunner runner) {
					if (runner.isEmpty()) {
						runner.destroy();
					}
				}

			}, null);
		}
		if (log.isInfoEnabled()) {
			log.info("调度服务停止完成.");
		}

		// restart is cleared before re-entering run(), so the next teardown ends normally unless
		// restart() is called again.
		if (restart) {
			restart = false;
			if (log.isInfoEnabled()) {
				log.info("调度服务执行重启命令.");
			}
			run();
		}

		if (log.isInfoEnabled()) {
			log.info("调度服务结束.");
		}
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public boolean isSleep() {
		return sleep;
	}

	public boolean isWork() {
		return work;
	}

	public boolean isRestart() {
		return restart;
	}

	/**
	 * Only pauses dispatching; the thread keeps looping and sleeping.
	 */
	public void sleep() {
		sleep = true;
	}

	public void getup() {
		sleep = false;
	}

	public void offWork() {
		work = false;
	}

	public void restart() {
		// Acts only while the loop is working: it ends the loop and makes overSchedule call run()
		// again afterwards.
		if (work) {
			offWork();
			restart=true;
		}
	}

	public void finish() {
		if (work) {
			offWork();
		}
	}
}
