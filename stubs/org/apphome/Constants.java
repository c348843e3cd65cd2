/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome;

import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.mvc.Mvcs;

public class Constants {

	/**
	 * The settings: the IoC bean "conf" defined in ioc/.
	 */
	public static PropertiesProxy getConfig() {
		return Mvcs.ctx().getDefaultIoc().get(PropertiesProxy.class, "conf");
	}
}
