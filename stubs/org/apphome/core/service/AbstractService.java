/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.core.service;

import org.apphome.core.UUIDEx;
import org.apphome.core.jdbc.PETemplate;
import org.nutz.dao.Dao;

public abstract class AbstractService {

	protected Dao dao;

	public PETemplate getPETemplate() {
		return new PETemplate(dao);
	}

	public String uuid() {
		return UUIDEx.randomUUID().to32String();
	}
}
