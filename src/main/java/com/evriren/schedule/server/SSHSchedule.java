/*
 * SSH connection whose exec commands first source /etc/profile and ~/.bash_profile, then cd into
 * the configured path, before the actual command runs.
 */
package com.evriren.schedule.server;

import org.apphome.connect.ssh.SSHConfig;
import org.apphome.connect.ssh.SSHConnect;

public class SSHSchedule extends SSHConnect<SSHConfig> {
	
	public SSHSchedule(SSHConfig conf) {
		super(conf);
	}

	/**
	 * 获取exec命令的执行环境
	 * 
	 */
	@Override
	protected String getCommandHeader() {
		String sshPath = getConfig().getPath();
		return ". /etc/profile;. ~/.bash_profile;cd " + sshPath + ";";
	}

}
