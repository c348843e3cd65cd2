/*
 * Reaches the service's database through the "dataSource" bean of the default IoC container, and
 * starts the environment with ScheduleConstants.envInit when no container exists yet. exec and
 * value each borrow one connection for one statement, bind the values in order as positional
 * parameters, and wrap any failure in a RuntimeException. The row builders insert hosts, tasks and
 * nodes with fixed defaults. await polls a query until it gives an expected value.
 */
package com.evriren.schedule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import javax.sql.DataSource;

import org.apphome.utils.lang.Dates;
import org.nutz.mvc.Mvcs;

/**
 * The tests' rows in the service's database, written as an operator would.
 */
public class TestData {

	/**
	 * clean deletes from these tables in this order.
	 */
	static final String[] TABLES = { "schedule_host", "schedule_task", "schedule_task_node", "schedule_task_run",
			"schedule_task_node_run", "schedule_task_run_his", "schedule_task_node_run_his" };

	static DataSource dataSource() {
		// Starting the environment lazily lets tests that never call envInit themselves still use
		// the database.
		if (null == Mvcs.ctx().getDefaultIoc()) {
			ScheduleConstants.envInit();
		}
		return Mvcs.ctx().getDefaultIoc().get(DataSource.class, "dataSource");
	}

	static PreparedStatement prepare(Connection conn, String sql, Object... values) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// JDBC parameters are 1-based, so values[0] binds the first "?".
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}

	public static int exec(String sql, Object... values) {
		try (Connection conn = dataSource().getConnection(); PreparedStatement ps = prepare(conn, sql, values)) {
			return ps.executeUpdate();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The first column of the first row, or null.
	 */
	public static Object value(String sql, Object... values) {
		try (Connection conn = dataSource().getConnection(); PreparedStatement ps = prepare(conn, sql, values)) {
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Empties every table.
	 */
	public static void clean() {
		for (String table : TABLES) {
			exec("DELETE FROM " + table);
		}
	}

	public static void host(String id, int port, String user, String pass, String path, int type) {
		exec("INSERT INTO schedule_host (id, ip, user, pass, port, path, maxTaskSize, maxTaskNodeSize, enable, type) "
				+ "VALUES (?, '127.0.0.1', ?, ?, ?, ?, 4, 5, 1, ?)", id, user, pass, port, path, type);
	}

	/**
	 * An enabled Flow task with a ONCE rule starting now.
	 */
	public static void task(String taskId, String hostId) {
		// The task gets scheduleType 0 and scheduleState 1, and its scheduleId is "s-" plus the
		// task id; the rule's start is the current time, so its single cycle is due at once.
		exec("INSERT INTO schedule_task (taskId, scheduleId, scheduleType, scheduleIntvl, scheduleState, hostId) "
				+ "VALUES (?, ?, 0, ?, 1, ?)", taskId, "s-" + taskId,
				"{\"type\":0,\"start\":\"" + Dates.formatDateTime(new Date()) + "\"}", hostId);
	}

	public static void node(String taskId, String nodeId, int commandType, String command, String arguments,
			int state) {
		exec("INSERT INTO schedule_task_node (taskId, nodeId, nodeCommandType, nodeCommand, nodeArguments, nodeState) "
				+ "VALUES (?, ?, ?, ?, ?, ?)", taskId, nodeId, commandType, command, arguments, state);
	}

	/**
	 * Waits up to 60 seconds until the query gives the value.
	 */
	public static boolean await(Object expected, String sql, Object... values) {
		// 120 polls 500 ms apart give the 60 seconds; an interrupt ends the wait with false.
		for (int i = 0; i < 120; i++) {
			Object value = value(sql, values);
			// Values are compared as text, so an Integer expected value matches a Long or String
			// column: expected 6 matches 6L because both print "6". A null expected value matches
			// only a null column or no row.
			if (null == expected ? null == value : expected.toString().equals(String.valueOf(value))) {
				return true;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
