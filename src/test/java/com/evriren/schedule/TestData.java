package com.evriren.schedule;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.mvc.Mvcs;

/**
 * The tests' rows in the service's database.
 */
public class TestData {

	static final String[] TABLES = { "schedule_host", "schedule_task", "schedule_task_node", "schedule_task_run",
			"schedule_task_node_run", "schedule_task_run_his", "schedule_task_node_run_his" };

	public static Dao dao() {
		if (null == Mvcs.ctx().getDefaultIoc()) {
			ScheduleConstants.envInit();
		}
		return Mvcs.ctx().getDefaultIoc().get(Dao.class, "dao");
	}

	/**
	 * Empties every table.
	 */
	public static void clean() {
		for (String table : TABLES) {
			dao().execute(Sqls.create("DELETE FROM " + table));
		}
	}
}
