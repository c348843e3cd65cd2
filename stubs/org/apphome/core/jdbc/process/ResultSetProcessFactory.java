/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.core.jdbc.process;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apphome.core.dto.DTODataUtils;
import org.apphome.core.dto.IDTOData;
import org.nutz.castor.Castors;
import org.nutz.lang.Lang;
import org.nutz.lang.Mirror;

/**
 * Maps result rows: into a DTO when the class is an IDTOData interface (each column under its
 * label), into the first column for a simple type, else into a bean's fields.
 */
public class ResultSetProcessFactory {

	public static class ResultSetProcess {

		/**
		 * The next row, or null when there is none.
		 */
		@SuppressWarnings("unchecked")
		public <T> T single(ResultSet rs, Class<T> clazz) throws SQLException {
			if (!rs.next()) {
				return null;
			}
			if (Mirror.me(clazz).isSimple()) {
				return Castors.me().castTo(rs.getObject(1), clazz);
			}
			ResultSetMetaData meta = rs.getMetaData();
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				row.put(meta.getColumnLabel(i), rs.getObject(i));
			}
			if (clazz.isInterface() && IDTOData.class.isAssignableFrom(clazz)) {
				T dto = DTODataUtils.newProxy(clazz);
				DTODataUtils.go((IDTOData) dto).putAll(row);
				return dto;
			}
			return Lang.map2Object(row, clazz);
		}
	}

	private static final ResultSetProcess PROCESS = new ResultSetProcess();

	public static ResultSetProcess getProcess(Class<?> clazz) {
		return PROCESS;
	}
}
