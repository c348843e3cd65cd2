/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.connect;

public class Result {

	private final boolean success;
	private final String info;
	private final String errMsg;

	public Result(boolean success, String info, String errMsg) {
		this.success = success;
		this.info = info;
		this.errMsg = errMsg;
	}

	public boolean success() {
		return success;
	}

	public String getInfo() {
		return info;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
