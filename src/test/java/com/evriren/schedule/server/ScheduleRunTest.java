/*
 * Starts one ScheduleMain thread against a local sshd on port 8826 and a MariaDB on 3306, after
 * inserting four hosts and one task whose rule is not JSON, with schedule-run-retry set to 1. Each
 * test inserts its own task and nodes through TestData and waits on the run tables; all tests
 * share the running scheduler, so task and node ids must stay distinct across tests. finish stops
 * the thread, waits up to a minute for it to end, and sets the retry setting back to 0.
 */
package com.evriren.schedule.server;

import static com.evriren.schedule.TestData.await;
import static com.evriren.schedule.TestData.exec;
import static com.evriren.schedule.TestData.host;
import static com.evriren.schedule.TestData.node;
import static com.evriren.schedule.TestData.task;
import static com.evriren.schedule.TestData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evriren.schedule.ScheduleConstants;
import com.evriren.schedule.TestData;
import com.evriren.schedule.model.IScheduleConnectData;
import com.evriren.schedule.model.IScheduleTaskRunData;
import com.evriren.schedule.service.TaskScheduleService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.apphome.core.dto.DTODataUtils;
import org.apphome.core.service.BizServiceUtils;
import org.apphome.utils.lang.Dates;
import org.apphome.utils.security.SCodeUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scheduler thread against the local sshd and MariaDB, driven through the tables.
 */
public class ScheduleRunTest {

	static ScheduleMain main;

	/**
	 * RUN_STATE reads a task's current run state; NODE joins a node run's state and exeInfo as
	 * "state|info", so an empty info gives "state|".
	 */
	static final String RUN_STATE = "SELECT workState FROM schedule_task_run WHERE taskId = ?";
	static final String NODE = "SELECT CONCAT(workState, '|', IFNULL(exeInfo, '')) FROM schedule_task_node_run WHERE nodeId = ?";

	@BeforeClass
	public static void start() {
		TestData.clean();
		host("ssh", 8826, "demo", SCodeUtils.encode("<PASSWORD>"), "/tmp", 0);
		// badport points at 8827, where the tests expect the login to fail; db is a type 1 host
		// whose path "schedule" is the database name.
		host("badport", 8827, "demo", SCodeUtils.encode("<PASSWORD>"), "/tmp", 0);
		host("db", 3306, "schedule", SCodeUtils.encode("schedule"), "schedule", 1);
		host("narrow", 8826, "demo", SCodeUtils.encode("<PASSWORD>"), "/tmp", 0);
		// narrow differs from ssh only in running one node at a time, which
		// nodesRunAtMostMaxTaskNodeSizeAtOnce relies on.
		exec("UPDATE schedule_host SET maxTaskNodeSize = 1 WHERE id = 'narrow'");
		// a rule that is not JSON: the service goes on with the other tasks
		exec("INSERT INTO schedule_task (taskId, scheduleId, scheduleIntvl, hostId) VALUES ('bad', 's-bad', 'daily', 'ssh')");
		// Allows one retry per failed node; the exit3 node's retry column must then read 1.
		ScheduleConstants.getConfig().set("schedule-run-retry", "1");
		main = new ScheduleMain();
		main.start();
	}

	@AfterClass
	public static void finish() throws InterruptedException {
		main.finish();
		main.join(60000);
		ScheduleConstants.getConfig().set("schedule-run-retry", "0");
	}

	@Test
	public void hostsAreConnectedOrMarkedError() {
		// A host reaches state 1 after a successful connect and state 2 after a failed one.
		assertTrue(await(1, "SELECT state FROM schedule_host WHERE id = 'ssh'"));
		assertTrue(await(2, "SELECT state FROM schedule_host WHERE id = 'badport'"));
		assertTrue(await(1, "SELECT state FROM schedule_host WHERE id = 'db'"));
	}

	@Test(timeout = 20000)
	public void aDisabledRunnerOfTheRunsHostIsDroppedNotWaitedFor() {
		// The spare host is added after start, loaded into ScheduleConnectPool and disabled;
		// initScheduleTask for a run on it must return within the 20-second timeout and leave no
		// runner for that host in the pool.
		host("spare", 8826, "demo", SCodeUtils.encode("<PASSWORD>"), "/tmp", 0);
		IScheduleConnectData spare = BizServiceUtils.getService(TaskScheduleService.class)
				.getScheduleTaskRunHost("spare");
		ScheduleConnectPool.loadConnect(spare).disable();
		IScheduleTaskRunData run = DTODataUtils.newProxy(IScheduleTaskRunData.class);
		run.setHostId("spare");
		main.initScheduleTask(run);
		assertNull(ScheduleConnectPool.getRunner(spare));
	}

	@Test
	public void sshNodesEndOverOrErrorAndTheRunFails() {
		task("ssh1", "ssh");
		// The expected output shows ${u} filled with the task id and ${d} with today's yyyyMMdd,
		// for example "ssh1 20260105".
		node("ssh1", "echo", 0, "echo", "${u} ${d}", 1);
		// Exits 3 with "broken" on standard error: the node run ends in state 4 with exeInfo
		// ";broken\n", after one retry.
		node("ssh1", "exit3", 0, "bash -c 'echo broken >&2; exit 3'", null, 1);
		// nodeState 0 disables the node: it is not run but still ends in state 3 with a fixed
		// message.
		node("ssh1", "off", 0, "echo never", null, 0);
		// One failed node sends the run to state 6, and the run plus its three node runs are
		// copied to the history tables.
		assertTrue(await(6, RUN_STATE, "ssh1"));
		String date = Dates.formatDateTime(new Date()).substring(0, 8);
		assertEquals("3|ssh1 " + date + "\n", value(NODE, "echo"));
		assertEquals("4|;broken\n", value(NODE, "exit3"));
		assertEquals(1, value("SELECT retry FROM schedule_task_node_run WHERE nodeId = 'exit3'"));
		assertEquals("3|禁用节点执行空操作.", value(NODE, "off"));
		assertEquals(6, value("SELECT workState FROM schedule_task_run_his WHERE taskId = 'ssh1'"));
		assertEquals(3L, value("SELECT COUNT(*) FROM schedule_task_node_run_his WHERE taskId = 'ssh1'"));
	}

	@Test
	public void aFinishedRunRollsOnToItsNextCycle() {
		String start = Dates.formatDateTime(new Date());
		exec("INSERT INTO schedule_task (taskId, scheduleId, scheduleType, scheduleIntvl, hostId) VALUES ('hourly', 's-hourly', 0, ?, 'ssh')",
				"{\"type\":1,\"start\":\"" + start + "\",\"interval\":60}");
		node("hourly", "tick", 0, "echo tick", null, 1);
		// Interval 60 on rule type 1 is one hour, so the next cycle is the start plus 3600000 ms;
		// after the node succeeds, the run goes back to state 0 with lsuccCycle at the start and
		// curCycle one hour later.
		String next = Dates.formatDateTime(new Date(Dates.toDateTime(start).getTime() + 3600000));
		assertTrue(await("0|" + start + "|" + next,
				"SELECT CONCAT(workState, '|', lsuccCycle, '|', curCycle) FROM schedule_task_run WHERE taskId = 'hourly'"));
		assertEquals("3|tick\n", value(NODE, "tick"));
	}

	@Test
	public void nodesRunAtMostMaxTaskNodeSizeAtOnce() {
		task("one", "narrow");
		node("one", "first", 0, "sleep 2", null, 1);
		node("one", "second", 0, "sleep 2", null, 1);
		assertTrue(await(5, RUN_STATE, "one"));
		// The self-join gives one row only when one node started at or after the other ended; with
		// maxTaskNodeSize 1, the two 2-second sleeps must not overlap.
		assertEquals(1L, value("SELECT COUNT(*) FROM schedule_task_node_run a JOIN schedule_task_node_run b "
				+ "ON a.nodeId = 'first' AND b.nodeId = 'second' WHERE b.startTime >= a.endTime OR a.startTime >= b.endTime"));
	}

	@Test
	public void procNodeRunsOverJdbcAndTheOnceRunCloses() {
		exec("CREATE TABLE IF NOT EXISTS test_mark (v VARCHAR(32))");
		exec("DELETE FROM test_mark");
		exec("CREATE OR REPLACE PROCEDURE test_mark_proc(IN x VARCHAR(32)) INSERT INTO test_mark VALUES (x)");
		task("jdbc1", "db");
		// Node type 3 gets "call " put before its command and ${u} filled with "jdbc1"; the once
		// run ends in state 5 with curCycle null, shown as "-".
		node("jdbc1", "proc", 3, "test_mark_proc('${u}')", null, 1);
		assertTrue(await("5|-", "SELECT CONCAT(workState, '|', IFNULL(curCycle, '-')) FROM schedule_task_run WHERE taskId = 'jdbc1'"));
		assertEquals("jdbc1", value("SELECT v FROM test_mark"));
		assertEquals("call test_mark_proc('jdbc1')", value("SELECT command FROM schedule_task_node_run WHERE nodeId = 'proc'"));
	}

	@Test
	public void wait4restartRunsOnlyTheErrorNodes() {
		task("again", "ssh");
		node("again", "ok", 0, "echo ok", null, 1);
		node("again", "bad", 0, "false", null, 1);
		assertTrue(await(6, RUN_STATE, "again"));
		Object okStart = value("SELECT startTime FROM schedule_task_node_run WHERE nodeId = 'ok'");
		Object badStart = value("SELECT startTime FROM schedule_task_node_run WHERE nodeId = 'bad'");
		// Setting workState 7 on the failed run makes the scheduler rerun only the failed node: ok
		// keeps its startTime, bad gets a new one, history gains a second row, and the run fails
		// again with state 6.
		exec("UPDATE schedule_task_run SET workState = 7 WHERE taskId = 'again'");
		assertTrue(await(2, "SELECT COUNT(*) FROM schedule_task_run_his WHERE taskId = 'again'"));
		assertEquals(okStart, value("SELECT startTime FROM schedule_task_node_run WHERE nodeId = 'ok'"));
		assertNotEquals(badStart, value("SELECT startTime FROM schedule_task_node_run WHERE nodeId = 'bad'"));
		assertEquals(6, value(RUN_STATE, "again"));
	}

	@Test
	public void breakStopsTheRunOnceItsNodeEnds() {
		task("brk", "ssh");
		node("brk", "slow", 0, "sleep 4", null, 1);
		// Waits until the 4-second node is running (state 2) before asking for state 4, so the
		// node finishes normally with empty output and the run is copied to history with state 4.
		assertTrue(await(2, "SELECT workState FROM schedule_task_node_run WHERE nodeId = 'slow'"));
		exec("UPDATE schedule_task_run SET workState = 4 WHERE taskId = 'brk'");
		assertTrue(await(4, "SELECT workState FROM schedule_task_run_his WHERE taskId = 'brk'"));
		assertEquals("3|", value(NODE, "slow"));
		assertEquals(4, value(RUN_STATE, "brk"));
	}

	@Test
	public void aRunLeftRunningIsResumedOnRestart() {
		String now = Dates.formatDateTime(new Date());
		exec("INSERT INTO schedule_task (taskId, scheduleId, scheduleType, scheduleIntvl, scheduleState, hostId) "
				+ "VALUES ('left', 's-left', 0, '{\"type\":0,\"start\":\"20260101000000\"}', 1, 'ssh')");
		node("left", "done", 0, "echo twice", null, 1);
		node("left", "cut", 0, "echo resumed", null, 1);
		// The left run is stored as still running, with one node finished ("before") and one in
		// state 2; restart must rerun only the unfinished node and leave the finished one's
		// exeInfo untouched.
		exec("INSERT INTO schedule_task_run (id, taskId, scheduleId, hostId, workState, curCycle) "
				+ "VALUES ('left-run', 'left', 's-left', 'ssh', 2, ?)", now);
		exec("INSERT INTO schedule_task_node_run (id, taskId, scheduleId, taskRunId, nodeId, command, workState, curCycle, exeInfo) "
				+ "VALUES ('l1', 'left', 's-left', 'left-run', 'done', 'echo twice', 3, ?, 'before')", now);
		exec("INSERT INTO schedule_task_node_run (id, taskId, scheduleId, taskRunId, nodeId, command, workState, curCycle) "
				+ "VALUES ('l2', 'left', 's-left', 'left-run', 'cut', 'echo resumed', 2, ?)", now);
		// a finished Job run with its cycle still ahead: rolled on at start-up, not by the loop
		String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "000000";
		exec("INSERT INTO schedule_task (taskId, scheduleId, scheduleType, scheduleIntvl, hostId) "
				+ "VALUES ('daily', 's-daily', 1, '{\"type\":2,\"start\":\"20200101000000\",\"interval\":1}', 'ssh')");
		exec("INSERT INTO schedule_task_run (id, taskId, scheduleId, workState, curCycle) VALUES ('daily-run', 'daily', 's-daily', 5, ?)",
				tomorrow);
		// restart reloads runs from the tables: daily moves to state 0 with lsuccCycle set to its
		// cycle, and left finishes in state 5 as its rule is type 0.
		main.restart();
		assertTrue(await("0|" + tomorrow, "SELECT CONCAT(workState, '|', lsuccCycle) FROM schedule_task_run WHERE taskId = 'daily'"));
		assertTrue(await("3|resumed\n", NODE, "cut"));
		assertEquals("3|before", value(NODE, "done"));
		assertTrue(await(5, RUN_STATE, "left"));
	}
}
