package com.evriren.schedule.server;

import com.evriren.schedule.service.TaskScheduleService;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import org.apphome.connect.ConnnectConfig;
import org.apphome.core.service.BizServiceUtils;
import org.nutz.lang.Lang;

/**
 * 调度连接池
 * 
 */
public class ScheduleConnectPool {

	/**
	 * Static and shared by all instances; it exists only after a constructor runs, and each new
	 * instance replaces it with an empty queue.
	 */
	private static Queue<ConnectRunner> queueRunner;

	public ScheduleConnectPool() {
		queueRunner = new LinkedBlockingDeque<ConnectRunner>();
	}

	/**
	 * 加载支持SSH连接
	 * 
	 */
	public static ScheduleTaskRunner loadConnect(ConnnectConfig config) {
		// Only a runner whose connect succeeds is queued; a failed one is destroyed and null
		// returned.
		ScheduleTaskRunner runner = new ScheduleTaskRunner(config);
		if (runner.connect()) {
			queueRunner.offer(runner);
			return runner;
		} else {
			runner.destroy();
			return null;
		}

	}

	/**
	 * 获取连接池大小
	 * 
	 */
	public int size() {
		return queueRunner.size();
	}

	/**
	 * Rotates the queue: each runner is polled and re-offered at the tail if usable. Disabled
	 * runners are not re-offered and are destroyed only once empty; runners failing to reconnect
	 * are destroyed and dropped after their host is marked errored. Returns null only when the
	 * queue empties, sleeping 2 s per busy or dropped runner.
	 */
	protected ConnectRunner freeRunner() {
		while (!queueRunner.isEmpty()) {
			ConnectRunner runner = queueRunner.poll();
			if (!runner.enable()) {
				if (runner.isEmpty()) {
					runner.destroy();
				}
				Lang.quiteSleep(2000);
				continue;
			} else if (!runner.connect()) {
				TaskScheduleService service = BizServiceUtils
						.getService(TaskScheduleService.class);
				service.errorHost(runner.config().getId());
				runner.destroy();
				Lang.quiteSleep(2000);
				continue;
			}
			queueRunner.offer(runner);
			if (runner.isFree()) {
				return runner;
			}
			Lang.quiteSleep(2000);
		}
		return null;
	}

	/**
	 * Same checks for one given runner: a disabled one is removed from the queue and null
	 * returned; it keeps looping while the runner stays unreachable or busy.
	 */
	protected ConnectRunner freeRunner(ConnectRunner runner) {
		while (true) {
			if (!runner.enable()) {
				if (runner.isEmpty()) {
					runner.destroy();
				}
				queueRunner.remove(runner);
				return null;
			} else if (!runner.connect()) {
				TaskScheduleService service = BizServiceUtils
						.getService(TaskScheduleService.class);
				service.errorHost(runner.config().getId());
				Lang.quiteSleep(2000);
				continue;
			}
			if (runner.isFree()) {
				return runner;
			}
			Lang.quiteSleep(2000);
		}
	}

	/**
	 * Returns the first queued runner matching ip, id and user; config must be non-null.
	 */
	protected static ConnectRunner getRunner(ConnnectConfig config) {
		Iterator<ConnectRunner> iterator = queueRunner.iterator();
		while (iterator.hasNext()) {
			ConnectRunner next = iterator.next();
			ConnnectConfig hostConfig = next.config();
			if (hostConfig.getIp().equals(config.getIp())
					&& hostConfig.getId().equals(config.getId())
					&& hostConfig.getUser().equals(config.getUser())) {
				return next;
			}
		}
		return null;
	}

	/**
	 * 同一处理机的连接数未达上限时，新增一个连接
	 * 
	 */
	public static synchronized ConnectRunner addConnectRunner(
			ConnectRunner runner) {
		Iterator<ConnectRunner> iterator = queueRunner.iterator();
		int count = 0;
		while (iterator.hasNext()) {
			ConnectRunner next = iterator.next();
			ConnnectConfig hostConfig = next.config();
			if (hostConfig.getIp().equals(runner.config().getIp())
					&& hostConfig.getId().equals(runner.config().getId())
					&& hostConfig.getUser().equals(runner.config().getUser())) {
				count++;
			}
		}
		// Example: max 30 allows a new connection while fewer than 3 exist for that host, so at
		// most 3.
		if (count * 10 < runner.max()){
			return loadConnect(runner.config());
		}
		return null;
	}

	private void runOnFree(ConnectExecutor executor) {
		ConnectRunner runner = freeRunner();
		if (null != runner) {
			executor.exec(runner);
		} else {
			executor = null;
		}
	}

	private void runOnDefinite(ConnectExecutor executor,
			ConnectRunner taskRunner) {
		ConnectRunner runner = freeRunner(taskRunner);
		if (null != runner) {
			executor.exec(runner);
		} else {
			executor = null;
		}
	}

	/**
	 * 在可用的执行器执行
	 * 
	 */
	public void run(ConnectExecutor executor, ConnnectConfig config) {
		// A null config or a host with no pooled runner falls back to any free runner.
		if (null == config) {
			runOnFree(executor);
		} else {
			ConnectRunner runner = getRunner(config);
			if (null != runner) {
				runOnDefinite(executor, runner);
			} else {
				runOnFree(executor);
			}
		}
	}

	/**
	 * 全部执行器都执行
	 * 
	 */
	public void runAll(ConnectExecutor executor) {
		Iterator<ConnectRunner> iterator = queueRunner.iterator();
		while (iterator.hasNext()) {
			executor.exec(iterator.next());
		}
	}

}
