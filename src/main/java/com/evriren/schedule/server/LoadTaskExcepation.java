package com.evriren.schedule.server;

public class LoadTaskExcepation extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LoadTaskExcepation(String message) {
		// The message is stored prefixed with a fixed Chinese label.
		super(String.format("加载任务出错:%s", message));
	}
}
