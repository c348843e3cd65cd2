/*
 * Callback the pool invokes with each runner it selects for work.
 */
package com.evriren.schedule.server;

public interface ConnectExecutor {
	public void exec(ConnectRunner runner);
}
