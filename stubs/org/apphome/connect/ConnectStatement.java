/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.connect;

public class ConnectStatement {

	private final String statement;

	public ConnectStatement(String statement) {
		this.statement = statement;
	}

	public String getStatement() {
		return statement;
	}
}
