package com.evriren.schedule.service;

import static org.junit.Assert.assertEquals;

import com.evriren.schedule.TestData;
import com.evriren.schedule.model.IScheduleConnectData;

import org.apphome.core.service.BizServiceUtils;
import org.junit.Test;

/**
 * Inserts one host through TestData and reads it back through BizService.custExecute with the
 * "dao" name. The first read maps the row into IScheduleConnectData, whose user, port and enable
 * getters must match the columns. The second read takes a single COUNT(*) value as Long.
 */
public class BizServiceTest {

	@Test
	public void custExecuteMapsOneRowIntoTheClass() {
		TestData.clean();
		TestData.host("h", 8826, "demo", "cGFzcw==", "/tmp", 0);
		BizService service = (BizService) BizServiceUtils.getService(TaskScheduleService.class);
		IScheduleConnectData host = service.custExecute("dao", "SELECT * FROM schedule_host", IScheduleConnectData.class);
		assertEquals("demo", host.getUser());
		assertEquals(8826, host.getPort());
		// The enable column is stored as 1 and must read as true.
		assertEquals(true, host.isEnable());
		assertEquals(1L, (long) service.custExecute("dao", "SELECT COUNT(*) FROM schedule_host", Long.class));
	}
}
