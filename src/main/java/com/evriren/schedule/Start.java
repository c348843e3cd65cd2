/*
 * Launches the scheduler unless one already answers on the local control port, then serves line
 * commands on that port. main prepares the environment and check probes the port. start then
 * creates and starts the ScheduleMain, and only after that opens the listener, whose actions all
 * drive that same instance.
 */
package com.evriren.schedule;

import com.evriren.schedule.server.ScheduleMain;

import java.util.HashMap;
import java.util.Map;

import org.nutz.lang.Streams;
import org.nutz.lang.socket.SocketAction;
import org.nutz.lang.socket.SocketContext;
import org.nutz.lang.socket.Sockets;

public class Start {

	/**
	 * Set in start before the listener opens, so no socket action can run while it is still null.
	 */
	static ScheduleMain main;

	static void check() {
		// Any reply to "id" means another instance holds the port, so this process exits with -1.
		// An exception, such as nothing listening, is swallowed and startup goes on.
		try {
			String scheduleId = Sockets.sendText("127.0.0.1", ScheduleConstants.listenerPort(), "id\n");
			System.out.printf("亲，调度服务[%s]正在运行！~~", scheduleId);
			System.exit(-1);
		} catch (Exception e) {
		}
	}

	static void start() {
		main = new ScheduleMain();
		main.start();
		listenRestart();
	}

	static void listenRestart() {
		Map<String, SocketAction> actions = new HashMap<String, SocketAction>();
		// Answers with the command list and, unlike the other actions, leaves the output stream
		// open.
		actions.put("$:!(id|sleep|getup|restart|finish)", new SocketAction() {
			@Override
			public void run(SocketContext ctx) {
				ctx.writeLine("command list:[id,sleep,getup,restart,finish]");
				Streams.safeFlush(ctx.getOutputStream());
			}
		});
		actions.put("id", new SocketAction() {
			@Override
			public void run(SocketContext ctx) {
				ctx.write(main.getScheduleId());
				Streams.safeFlush(ctx.getOutputStream());
				Streams.safeClose(ctx.getOutputStream());
			}
		});
		actions.put("sleep", new SocketAction() {
			@Override
			public void run(SocketContext ctx) {
				main.sleep();
				ctx.write("true");
				Streams.safeFlush(ctx.getOutputStream());
				Streams.safeClose(ctx.getOutputStream());
			}
		});
		actions.put("getup", new SocketAction() {
			@Override
			public void run(SocketContext ctx) {
				main.getup();
				ctx.write("true");
				Streams.safeFlush(ctx.getOutputStream());
				Streams.safeClose(ctx.getOutputStream());
			}
		});
		actions.put("restart", new SocketAction() {
			@Override
			public void run(SocketContext ctx) {
				// A second restart request while main still reports a restart gets "false" instead
				// of calling restart again.
				if (!main.isRestart()) {
					main.restart();
					ctx.write("true");
				} else {
					ctx.write("false");
				}
				Streams.safeFlush(ctx.getOutputStream());
				Streams.safeClose(ctx.getOutputStream());
			}
		});
		actions.put("finish", new SocketAction() {
			@Override
			public void run(SocketContext ctx) {
				main.finish();
				ctx.write("true");
				Streams.safeFlush(ctx.getOutputStream());
				Streams.safeClose(ctx.getOutputStream());
				// The reply is flushed and closed before the listener is shut down, so the Stop
				// tool still reads "true".
				Sockets.close();
			}
		});
		Sockets.localListenByLine(ScheduleConstants.listenerPort(), actions);
	}

	public static void main(String[] args) {
		ScheduleConstants.envInit();
		check();
		start();
	}

}
