/*
 * Describes a connection record through getter and setter pairs for id, ip, name, keyPwd, user,
 * pass, port, path, note, maxTaskSize, maxTaskNodeSize, used and state. Each constant holds the
 * property name of its pair, spelled the same, so it can serve as a key when the record is read or
 * written by name.
 */
package com.evriren.schedule.model;

import org.apphome.core.dto.IDTOData;

public interface IConnectData extends IDTOData {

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
	public static final String used = "used";
	public static final String state = "state";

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

	int getUsed();

	void setUsed(int used);

	int getState();

	void setState(int state);

}
