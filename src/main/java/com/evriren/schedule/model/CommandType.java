/*
 * Lists the command kinds a node can run, each with a numeric code, a label and a wrapper that
 * rewrites the command text. getType maps a stored code back, falling back to None when no code
 * matches.
 */
package com.evriren.schedule.model;

public enum CommandType {
	None(0, "未知"), c(1, "C程序")
	, job(2, "Job")
	, proc(3, "存储过程", new ProcWrapper())
	, perl(4, "Perl脚本")
	, tcl(5, "TCL脚本")
	;

	interface CommandWrapper {
		String wrap(String command);
	}

	static class EmptyWrapper implements CommandWrapper {
		@Override
		public String wrap(String command) {
			return command;
		}
	}

	static class ProcWrapper implements CommandWrapper {
		@Override
		public String wrap(String command) {
			// The prefix check trims and ignores case: "CALL p(1)" or " call p(1)" stays as is,
			// while "p(1)" becomes "call p(1)".
			if (null == command || !command.trim().toUpperCase().startsWith("CALL")) {
				return "call " + command;
			}
			return command;
		}
	}

	int value;
	String text;
	CommandWrapper wrapper;

	CommandType(int value, String text) {
		this(value, text, new EmptyWrapper());
	}

	CommandType(int value, String text, CommandWrapper wrapper) {
		this.value = value;
		this.text = text;
		this.wrapper = wrapper;
	}

	public static CommandType getType(int value) {
		for (CommandType ct : CommandType.values()) {
			if (ct.value == value) {
				return ct;
			}
		}
		return CommandType.None;
	}

	public String wrap(String command) {
		return wrapper.wrap(command);
	}

}
