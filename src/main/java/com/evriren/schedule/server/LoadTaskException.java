/*
 * Unchecked exception that puts a fixed task-load prefix in front of the given message.
 */
package com.evriren.schedule.server;

public class LoadTaskException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LoadTaskException(String message) {
		super(String.format("加载任务出错:%s", message));
	}
}
