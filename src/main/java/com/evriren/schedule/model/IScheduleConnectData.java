/*
 * Holds the same connection fields as IConnectData, except that a boolean enable replaces used and
 * a type code is added. It also extends SSHConfig and JDBCConfig, so one record can be passed
 * wherever either configuration is expected, and its getters must satisfy both.
 */
package com.evriren.schedule.model;

import org.apphome.connect.jdbc.JDBCConfig;
import org.apphome.connect.ssh.SSHConfig;
import org.apphome.core.dto.IDTOData;

public interface IScheduleConnectData extends IDTOData, SSHConfig, JDBCConfig {

	public static final String id = "id";
	public static final String ip = "ip";
	public static final String name = "name";
	public static final String keyPwd = "keyPwd";
	public static final String user = "user";
	public static final String pass = "pass";
	public static final String port = "port";
	public static final String path = "path";
	public static final String note = "note";
	public static final String maxTaskSize = "maxTaskSize";
	public static final String maxTaskNodeSize = "maxTaskNodeSize";
	/**
	 * The key "enable" pairs with isEnable and setEnable, the bean form for a boolean, not a
	 * getEnable getter.
	 */
	public static final String enable = "enable";
	public static final String state = "state";
	public static final String type = "type";

	String getId();

	void setId(String id);

	String getIp();

	void setIp(String ip);

	String getName();

	void setName(String name);

	String getKeyPwd();

	void setKeyPwd(String keyPwd);

	String getUser();

	void setUser(String user);

	String getPass();

	void setPass(String pass);

	int getPort();

	void setPort(int port);

	String getPath();

	void setPath(String path);

	String getNote();

	void setNote(String note);

	int getMaxTaskSize();

	void setMaxTaskSize(int maxTaskSize);

	int getMaxTaskNodeSize();

	void setMaxTaskNodeSize(int maxTaskNodeSize);

	boolean isEnable();

	void setEnable(boolean enable);

	int getState();

	void setState(int state);

	int getType();

	void setType(int type);
}
