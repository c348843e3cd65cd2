/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.core.tsql;

import org.nutz.dao.impl.FileSqlManager;
import org.nutz.dao.impl.NutDao;
import org.nutz.mvc.Mvcs;

public class TSQLNutzAdapter {

	/**
	 * Reads the statement files under the given class path folders (Nutz's format, each statement
	 * headed by its id in a block comment) and hands them to the dao, where PETemplate finds them.
	 */
	public static void load(String[] paths) {
		NutDao dao = Mvcs.ctx().getDefaultIoc().get(NutDao.class, "dao");
		dao.setSqlManager(new FileSqlManager(paths));
	}
}
