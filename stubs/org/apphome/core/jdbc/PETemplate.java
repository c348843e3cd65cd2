/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.core.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apphome.core.jdbc.process.ResultSetProcessFactory;
import org.nutz.dao.Dao;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.sql.SqlCallback;

/**
 * Runs the statements loaded by TSQLNutzAdapter, by id, with a map of `@` parameters.
 */
public class PETemplate {

	public interface IBatchExecutor {
		void addBatch(List<Map<String, Object>> rows);

		void flush();
	}

	private final Dao dao;

	public PETemplate(Dao dao) {
		this.dao = dao;
	}

	private Sql create(String tsqlId, Map<String, Object> params) {
		Sql sql = dao.sqls().create(tsqlId);
		if (null != params) {
			sql.params().putAll(params);
		}
		return sql;
	}

	public <T> List<T> query(String tsqlId, Map<String, Object> params, final Class<T> resultClass, Pager pager) {
		Sql sql = create(tsqlId, params);
		sql.setPager(pager);
		sql.setCallback(new SqlCallback() {
			@Override
			public Object invoke(Connection conn, ResultSet rs, Sql sql) throws SQLException {
				List<T> list = new ArrayList<T>();
				ResultSetProcessFactory.ResultSetProcess process = ResultSetProcessFactory.getProcess(resultClass);
				for (T row; null != (row = process.single(rs, resultClass));) {
					list.add(row);
				}
				return list;
			}
		});
		dao.execute(sql);
		return sql.getList(resultClass);
	}

	public <T> List<T> query(String tsqlId, Map<String, Object> params, Class<T> resultClass) {
		return query(tsqlId, params, resultClass, null);
	}

	public <T> List<T> doQuery(String tsqlId, Map<String, Object> params, Class<T> resultClass) {
		return query(tsqlId, params, resultClass, null);
	}

	/**
	 * The first row, or null when there is none.
	 */
	public <T> T get(String tsqlId, Map<String, Object> params, Class<T> resultClass) {
		List<T> list = query(tsqlId, params, resultClass, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public int update(String tsqlId, Map<String, Object> params) {
		Sql sql = create(tsqlId, params);
		dao.execute(sql);
		return sql.getUpdateCount();
	}

	public IBatchExecutor batch(final String tsqlId) {
		final Sql sql = dao.sqls().create(tsqlId);
		return new IBatchExecutor() {
			@Override
			public void addBatch(List<Map<String, Object>> rows) {
				for (Map<String, Object> row : rows) {
					sql.params().putAll(row);
					sql.addBatch();
				}
			}

			@Override
			public void flush() {
				dao.execute(sql);
				sql.clearBatch();
			}
		};
	}
}
