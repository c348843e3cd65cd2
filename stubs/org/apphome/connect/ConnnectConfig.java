/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.connect;

/**
 * A host: where and as whom a connect logs in, and how much it may run at once.
 */
public interface ConnnectConfig {

	String getId();

	String getIp();

	int getPort();

	String getUser();

	/**
	 * As SCodeUtils.encode gives it.
	 */
	String getPass();

	String getPath();

	int getType();

	int getMaxTaskSize();

	int getMaxTaskNodeSize();
}
