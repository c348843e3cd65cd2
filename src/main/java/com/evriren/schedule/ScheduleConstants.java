/*
 * Sets up the scheduler's runtime and reads its settings from the inherited configuration. envInit
 * installs a Nutz IoC container as the global Mvcs IoC, built from JSON definitions under "ioc"
 * plus the service package, then loads SQL from "tsql". It has to run before any service lookup.
 */
package com.evriren.schedule;

import org.apphome.Constants;
import org.apphome.core.tsql.TSQLNutzAdapter;
import org.apphome.patch.loader.BaseIocLoader;
import org.nutz.ioc.IocLoader;
import org.nutz.ioc.impl.NutIoc;
import org.nutz.ioc.loader.combo.ComboIocLoader;
import org.nutz.ioc.loader.json.JsonLoader;
import org.nutz.mvc.Mvcs;

public class ScheduleConstants extends Constants {

	public static void envInit() {
		ComboIocLoader cloader=new ComboIocLoader(new IocLoader[]{
			new JsonLoader(new String[]{"ioc"}),
			new BaseIocLoader(new String[]{"com.evriren.schedule.service"})
		});
		Mvcs.setIoc(new NutIoc(cloader));
		TSQLNutzAdapter.load(new String[] { "tsql" });
	}

	/**
	 * Configured in seconds, returned in milliseconds.
	 */
	public static int scheduleMainWaitTime() {
		// With the default of 2 the result is 2000.
		return getConfig().getInt("schedule-wait-time", 2) * 1000;
	}

	public static int scheduleRunRetryMax() {
		// A default of 0 applies when the key is absent.
		return getConfig().getInt("schedule-run-retry", 0);
	}

	public static int listenerPort() {
		return getConfig().getInt("schedule-listen-port", 6678);
	}

}
