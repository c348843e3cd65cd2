package com.evriren.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.nutz.lang.Lang;
import org.nutz.lang.Streams;
import org.nutz.lang.socket.Sockets;

/**
 * Start, the control lines, a second Start and Stop, each as its own process.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartStopTest {

	static Process service;

	/**
	 * Uses the java binary of the JVM running the tests, with the same class path, so the child
	 * loads the same classes and resources; standard error is merged into standard output so one
	 * stream carries both.
	 */
	static ProcessBuilder java(Class<?> main) {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main.getName()).redirectErrorStream(true);
	}

	/**
	 * Makes one request per call: the line goes out with a newline and the reply comes back as
	 * text; the call throws while nothing listens on the port, which start relies on to wait.
	 */
	static String send(String line) {
		return Sockets.sendText("127.0.0.1", 6678, line + "\n");
	}

	@BeforeClass
	public static void start() throws Exception {
		TestData.clean();
		service = java(Start.class).redirectOutput(new File("target/start-test.log")).start();
		// Up to 60 tries 500 ms apart, about 30 seconds; if the service never answers, start
		// returns anyway and the tests fail on their first send.
		for (int i = 0; i < 60; i++) {
			try {
				send("id");
				return;
			} catch (Exception e) {
				Lang.quiteSleep(500);
			}
		}
	}

	@AfterClass
	public static void kill() {
		service.destroyForcibly();
	}

	@Test
	public void a_controlLines() throws Exception {
		String id = send("id");
		assertEquals(32, id.length());
		assertEquals("true", send("sleep"));
		assertEquals("true", send("getup"));
		// A raw socket is used so that the reply to a line the service does not know can be read
		// line by line; that reply lists the accepted commands.
		try (Socket socket = new Socket("127.0.0.1", 6678)) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println("hello");
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			assertEquals("command list:[id,sleep,getup,restart,finish]", in.readLine());
		}
		assertEquals("true", send("restart"));
		// After restart the id is polled up to 20 times, 500 ms apart, so the new instance must
		// report a different id within about 10 seconds.
		for (int i = 0; i < 20 && id.equals(send("id")); i++) {
			Lang.quiteSleep(500);
		}
		assertNotEquals(id, send("id"));
	}

	@Test
	public void b_secondStartRefused() throws Exception {
		Process second = java(Start.class).start();
		String out = new String(Streams.readBytesAndClose(second.getInputStream()), StandardCharsets.UTF_8);
		// The refused second Start must exit with status 255 and print the id that the first
		// service reports.
		assertEquals(255, second.waitFor());
		assertTrue(out, out.contains("亲，调度服务[" + send("id") + "]正在运行！~~"));
	}

	@Test
	public void c_stopEndsTheService() throws Exception {
		Process stop = java(Stop.class).start();
		String out = new String(Streams.readBytesAndClose(stop.getInputStream()), StandardCharsets.UTF_8);
		assertEquals(0, stop.waitFor());
		assertTrue(out, out.contains("调度服务已完全退出!"));
		// Stop must end with status 0, and the first service process must then exit by itself
		// within 30 seconds.
		assertTrue(service.waitFor(30, TimeUnit.SECONDS));
	}
}
