/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.connect;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One login to a host. Task bodies run through exec on their own threads and are counted while
 * they run, up to the host's maxTaskSize.
 */
public abstract class Connect<C extends ConnnectConfig> {

	private final C config;
	private final AtomicInteger running = new AtomicInteger();

	protected Connect(C config) {
		this.config = config;
	}

	public C getConfig() {
		return config;
	}

	/**
	 * true once connected.
	 */
	public abstract boolean connect();

	public abstract void disconnect();

	public abstract Result run(ConnectStatement statement);

	protected String password() {
		return null == config.getPass() ? null : new String(Base64.getDecoder().decode(config.getPass()), StandardCharsets.UTF_8);
	}

	public void exec(final Runnable task) {
		running.incrementAndGet();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			}
		}, "task-" + config.getIp()).start();
	}

	public boolean isFree() {
		return running.get() < config.getMaxTaskSize();
	}

	public boolean isLimited() {
		return !isFree();
	}

	public boolean isEmpty() {
		return 0 == running.get();
	}

	public int getRunMax() {
		return config.getMaxTaskNodeSize();
	}
}
