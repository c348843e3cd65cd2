/*
 * Captures System.out while ScheduleNodeRunner.main runs and waits 30 seconds for its threads,
 * then counts the shell error text and expects exactly 20 occurrences.
 */
package com.evriren.schedule.server;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ScheduleNodeRunnerTest {

	@Test
	public void mainRunsTwentySessionsAndPrintsTheirErrors() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			ScheduleNodeRunner.main(new String[0]);
			Thread.sleep(30000);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		// A split limit of -1 keeps trailing empty parts, so the number of pieces minus one counts
		// every occurrence, including one at the very end.
		assertEquals(text, 20, text.split("cd: null: No such file or directory", -1).length - 1);
	}
}
