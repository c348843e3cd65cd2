/*
 * Checks CommandType.wrap: type 3 puts "call " before a bare procedure call but leaves text
 * already starting with "Call" alone, and type 9 returns the text unchanged.
 */
package com.evriren.schedule.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommandTypeTest {

	@Test
	public void procCommandsGetOneCallAndOthersStayAsTheyAre() {
		assertEquals("call p_load(1)", CommandType.getType(3).wrap("p_load(1)"));
		assertEquals("Call p_load(1)", CommandType.getType(3).wrap("Call p_load(1)"));
		assertEquals("p_load(1)", CommandType.getType(9).wrap("p_load(1)"));
	}
}
