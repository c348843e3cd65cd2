/*
 * Calls ScheduleMain.newRunTask directly on proxy task objects after ScheduleConstants.envInit,
 * without starting the scheduler thread. A scheduleType 1 task gets the first cycle after now. A
 * type 0 task starts from the rule's start and then follows the last cycle passed in as the second
 * argument.
 */
package com.evriren.schedule.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evriren.schedule.ScheduleConstants;
import com.evriren.schedule.model.IScheduleTaskData;
import com.evriren.schedule.model.IScheduleTaskRunData;
import com.evriren.schedule.model.TaskRunState;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.apphome.core.dto.DTODataUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cycle a new run gets: a Job skips missed cycles, a Flow replays them.
 */
public class NewRunTaskTest {

	static ScheduleMain main;

	static final String EVERY_15_MINUTES_SINCE_2020 = "{\"type\":1,\"start\":\"20200101000000\",\"interval\":15}";

	@BeforeClass
	public static void init() {
		ScheduleConstants.envInit();
		main = new ScheduleMain();
	}

	static IScheduleTaskData task(int scheduleType, String intvl) {
		// The proxy gives a task object without a database row; only taskId, scheduleType and
		// scheduleIntvl are set.
		IScheduleTaskData task = DTODataUtils.newProxy(IScheduleTaskData.class);
		task.setTaskId("t");
		task.setScheduleType(scheduleType);
		task.setScheduleIntvl(intvl);
		return task;
	}

	@Test
	public void jobTakesTheNextCycleAfterNow() {
		IScheduleTaskRunData run = main.newRunTask(task(1, "{\"type\":2,\"start\":\"20200101000000\",\"interval\":1}"), null);
		LocalDate today = LocalDate.now();
		// A daily rule from midnight of 2020-01-01 gives tomorrow at 000000 as the current cycle
		// and the day after as the next one.
		assertEquals(today.plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "000000", run.getCurCycle());
		assertEquals(today.plusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE) + "000000", run.getNextCycle());
	}

	@Test
	public void flowReplaysEachCycleFromItsStart() {
		IScheduleTaskRunData first = main.newRunTask(task(0, EVERY_15_MINUTES_SINCE_2020), null);
		assertEquals("20200101000000", first.getCurCycle());
		assertEquals("20200101001500", first.getNextCycle());
		// Passing the first run's cycle as the last one gives the cycle 15 minutes later,
		// 20200101001500, even though it lies years in the past.
		IScheduleTaskRunData second = main.newRunTask(task(0, EVERY_15_MINUTES_SINCE_2020), first.getCurCycle());
		assertEquals("20200101001500", second.getCurCycle());
	}

	@Test
	public void aRuleThatIsNotJsonGivesAFailedRunWithoutCycle() {
		// The rule "every day" is not JSON, so newRunTask returns a run in FAILED state with a
		// fixed message and no current cycle instead of throwing.
		IScheduleTaskRunData run = main.newRunTask(task(1, "every day"), null);
		assertEquals(TaskRunState.FAILED.getValue(), run.getWorkState());
		assertEquals("获取调度任务当前周期出错.", run.getExeInfo());
		assertNull(run.getCurCycle());
	}
}
