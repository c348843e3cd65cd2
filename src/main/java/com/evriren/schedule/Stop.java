/*
 * Asks the running scheduler to finish over the local control port. On a "true" reply it sends
 * "id" every five seconds until the connection fails, takes that as full exit, and exits 0; any
 * other reply exits -1.
 */
package com.evriren.schedule;

import org.nutz.lang.Lang;
import org.nutz.lang.socket.Sockets;

public class Stop {
	public static void main(String[] args) {
		ScheduleConstants.envInit();
		String reply = Sockets.sendText("127.0.0.1", ScheduleConstants.listenerPort(), "finish\n");
		if ("true".equals(reply)) {
			System.out.println("停止调度服务指令已发送成功！");
			boolean isShutdown = false;
			do {
				try {
					Sockets.sendText("127.0.0.1", ScheduleConstants.listenerPort(), "id\n");
					System.out.println("调度服务正在停止,请等候...");
					Lang.quiteSleep(5000);
				} catch (Exception e) {
					isShutdown = true;
				}
			} while (!isShutdown);

			System.out.println("调度服务已完全退出!");
			System.exit(0);
		}
		System.exit(-1);
	}
}
