/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.connect.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apphome.connect.Connect;
import org.apphome.connect.ConnectStatement;
import org.apphome.connect.Result;

/**
 * Runs each statement over JDBC on jdbc:mariadb://ip:port/path; the info is its update count.
 */
public class JDBCConnect extends Connect<JDBCConfig> {

	private Connection connection;

	public JDBCConnect(JDBCConfig conf) {
		super(conf);
	}

	@Override
	public synchronized boolean connect() {
		try {
			if (null == connection || connection.isClosed()) {
				connection = DriverManager.getConnection(String.format("jdbc:mariadb://%s:%d/%s", getConfig().getIp(),
						getConfig().getPort(), getConfig().getPath()), getConfig().getUser(), password());
			}
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	@Override
	public synchronized void disconnect() {
		try {
			if (null != connection) {
				connection.close();
			}
		} catch (SQLException e) {
		}
		connection = null;
	}

	@Override
	public Result run(ConnectStatement statement) {
		try (Statement st = connection.createStatement()) {
			st.execute(statement.getStatement());
			return new Result(true, String.valueOf(st.getUpdateCount()), null);
		} catch (Exception e) {
			return new Result(false, null, String.valueOf(e));
		}
	}
}
