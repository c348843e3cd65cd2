/*
 * Parses rule JSON with ScheduleTaskInterval.reverse, then walks getCurCycle from a given time,
 * with each result fed into the next call; times are yyyyMMddHHmmss text as Dates formats them.
 * The cases cover rule types 0 to 4, the "over" end time, and a round trip through getStrIntvl.
 */
package com.evriren.schedule.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apphome.utils.lang.Dates;
import org.junit.Test;

/**
 * Each rule kind's cycles, from ScheduleTaskInterval.reverse as a task's scheduleIntvl gives it.
 */
public class ScheduleTaskIntervalTest {

	/**
	 * The cycles after the given one, in turn.
	 */
	static void assertCycles(String json, String from, String... expected) {
		ScheduleTaskInterval interval = ScheduleTaskInterval.reverse(json);
		String cycle = from;
		for (String next : expected) {
			// Each call gets the previous result, so one wrong cycle also shifts every later
			// expectation.
			cycle = Dates.formatDateTime(interval.getCurCycle(Dates.toDateTime(cycle)));
			assertEquals(next, cycle);
		}
	}

	@Test
	public void onceGivesItsStartThenNoMore() {
		ScheduleTaskInterval once = ScheduleTaskInterval.reverse("{\"type\":0,\"start\":\"20260105093000\"}");
		// A null last cycle gives the start itself; once that cycle has passed, the rule gives
		// null.
		assertEquals("20260105093000", Dates.formatDateTime(once.getCurCycle(null)));
		assertNull(once.getCurCycle(Dates.toDateTime("20260105093000")));
	}

	@Test
	public void minuteStepsItsInterval() {
		// From 23:50 with a 15-minute interval the step crosses midnight: 23:50 plus 15 minutes is
		// 00:05 the next day, then 00:20.
		assertCycles("{\"type\":1,\"start\":\"20260105093000\",\"interval\":15}", "20260105235000", "20260106000500",
				"20260106002000");
	}

	@Test
	public void dayStepsItsIntervalAtTheStartsTimeOfDay() {
		// From 2026-12-30 17:15 with interval 2 the next cycle is 2027-01-01, two days on, at
		// 09:30, the start's time of day, not 17:15.
		assertCycles("{\"type\":2,\"start\":\"20260105093000\",\"interval\":2}", "20261230171500", "20270101093000",
				"20270103093000");
	}

	@Test
	public void weekGoesThroughItsDaysAndSkipsWeeksByInterval() {
		// Here 2026-01-05 is a Monday, so week days 1, 3 and 5 give Monday, Wednesday and Friday,
		// then the next Monday.
		assertCycles("{\"type\":3,\"start\":\"20260105093000\",\"interval\":1,\"week\":[1,3,5]}", "20260105093000",
				"20260107093000", "20260109093000", "20260112093000");
		// The days are listed as [5,1], out of order, yet still come in date order; interval 2
		// skips the week of the 12th and lands on Monday the 19th.
		assertCycles("{\"type\":3,\"start\":\"20260105093000\",\"interval\":2,\"week\":[5,1]}", "20260105093000",
				"20260109093000", "20260119093000");
	}

	@Test
	public void monthByIntervalAndDays() {
		assertCycles("{\"type\":4,\"start\":\"20260101080000\",\"interval\":1,\"day\":[1,15]}", "20261201080000",
				"20261215080000", "20270101080000", "20270115080000");
		// Day 31 from January 31 lands on March 31, so February, which has no 31st, is skipped
		// instead of clamped.
		assertCycles("{\"type\":4,\"start\":\"20260101080000\",\"interval\":1,\"day\":[31]}", "20260131080000",
				"20260331080000");
	}

	@Test
	public void monthByMonthsAndDays() {
		// After July, the last listed month, the rule wraps to March of the next year.
		assertCycles("{\"type\":4,\"start\":\"20260101080000\",\"month\":[3,5,7],\"day\":[10]}", "20260310080000",
				"20260510080000", "20260710080000", "20270310080000");
	}

	@Test
	public void monthByMonthsOrderAndWeekday() {
		// the third-last Saturday of March, May and October
		assertCycles("{\"type\":4,\"start\":\"20260101080000\",\"month\":[3,5,10],\"order\":[-3],\"week\":[6]}",
				"20260101080000", "20260314080000", "20260516080000", "20261017080000", "20270313080000");
		// the first Monday
		assertCycles("{\"type\":4,\"start\":\"20260101080000\",\"month\":[2],\"order\":[1],\"week\":[1]}",
				"20260101080000", "20260202080000", "20270201080000");
	}

	@Test
	public void overEndsTheRuleButKeepsAnEqualCycle() {
		String rule = "{\"type\":2,\"start\":\"20260105093000\",\"interval\":1,\"over\":\"%s\"}";
		// With "over" equal to the cycle, getCurCycle from that time gives null, while walking
		// from the day before still reaches 20260106093000; so a cycle equal to "over" is kept and
		// only later cycles end.
		assertNull(ScheduleTaskInterval.reverse(String.format(rule, "20260106093000"))
				.getCurCycle(Dates.toDateTime("20260106093000")));
		assertCycles(String.format(rule, "20260106093000"), "20260105093000", "20260106093000");
	}

	@Test
	public void strIntvlGivesTheRuleBack() {
		// The text getStrIntvl gives is parsed again by assertCycles and must yield the same
		// Monday, Wednesday and Friday cycles.
		String rule = ScheduleTaskInterval.reverse("{\"type\":3,\"start\":\"20260105093000\",\"interval\":1,\"week\":[1,3,5]}")
				.getStrIntvl();
		assertCycles(rule, "20260105093000", "20260107093000", "20260109093000");
	}
}
