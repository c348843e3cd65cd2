/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.connect.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apphome.connect.Connect;
import org.apphome.connect.ConnectStatement;
import org.apphome.connect.Result;
import org.nutz.lang.Streams;

/**
 * Runs each statement as a command over SSH: exit status 0 is success, standard output the info,
 * standard error the error text.
 */
public class SSHConnect<C extends SSHConfig> extends Connect<C> {

	private static final int TIMEOUT = 10000;

	private Session session;

	public SSHConnect(C conf) {
		super(conf);
	}

	/**
	 * Put before each command.
	 */
	protected String getCommandHeader() {
		return "";
	}

	@Override
	public synchronized boolean connect() {
		if (null != session && session.isConnected()) {
			return true;
		}
		try {
			Session login = new JSch().getSession(getConfig().getUser(), getConfig().getIp(), getConfig().getPort());
			login.setPassword(password());
			login.setConfig("StrictHostKeyChecking", "no");
			login.connect(TIMEOUT);
			session = login;
			return true;
		} catch (JSchException e) {
			return false;
		}
	}

	@Override
	public synchronized void disconnect() {
		if (null != session) {
			session.disconnect();
			session = null;
		}
	}

	@Override
	public Result run(ConnectStatement statement) {
		ChannelExec channel = null;
		try {
			channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(getCommandHeader() + statement.getStatement());
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			channel.setErrStream(err);
			InputStream out = channel.getInputStream();
			channel.connect(TIMEOUT);
			String info = new String(Streams.readBytesAndClose(out), StandardCharsets.UTF_8);
			while (!channel.isClosed()) {
				Thread.sleep(50);
			}
			return new Result(0 == channel.getExitStatus(), info, err.toString(StandardCharsets.UTF_8));
		} catch (Exception e) {
			return new Result(false, null, String.valueOf(e));
		} finally {
			if (null != channel) {
				channel.disconnect();
			}
		}
	}
}
