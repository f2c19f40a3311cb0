/*
 * Runs ConsoleStrap in a separate JVM on the test classpath, against a StandIn server, and follows
 * the run through the server's logged lines. One test types a check code into the child's standard
 * input, one checks that DefaultCodeReader gives null once input ends, and one runs the UDP peer
 * exchange of OK, stop and Bye.
 */
package com.quanorix.sunfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanorix.wangwang.DefaultCodeReader;

/** Runs the console start in a child JVM: the wangwang check code on its console (C6), the UDP control (C9). */
public class ChildRunsTest {
	private static StandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		standIn = new StandIn();
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	/**
	 * Builds "java -cp <test classpath> ConsoleStrap args..." from the running JVM, merging stderr
	 * into stdout and writing both to child.log.
	 */
	private static Process console(String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = ConsoleStrap.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("child.log")).start();
	}

	@Test
	public void wangwangReadsTheCheckCodeFromTheConsole() throws Exception {
		// a cached session that has expired is dropped for a fresh login
		try (OutputStream os = new FileOutputStream("conf/wangwang_ww@example.com.data")) {
			os.write("ww_user=99999\n".getBytes());
		}
		Process p = console("wangwang", "conf/wangwang.ini");
		try {
			// The check code image is fetched before any login post, so at this point the run is
			// waiting on its console.
			standIn.await("GET member.alisoft.com/checkcode.jpg", 30);
			assertTrue(standIn.find("loginSubmit") == null);
			OutputStream in = p.getOutputStream();
			// The line written to the child's stdin is taken as the check code; only after it does
			// the login post appear.
			in.write("abcd\n".getBytes());
			in.flush();
			standIn.await("POST member.alisoft.com/member/user/userLog!loginSubmit.jspa", 20);
			standIn.await("ww.farm.example/embed_swf/", 20);
			standIn.await("API user.get_scene user=wangwangww@example.com", 20);
			// The check code image is saved under conf, with the account in its file name.
			assertTrue(new File("conf/ww_code_ww@example.com.jpg").length() > 0);
		} finally {
			p.destroyForcibly();
		}
	}

	@Test(timeout = 10000)
	public void checkCodeReaderEndsWhenTheConsoleCloses() {
		InputStream stdin = System.in;
		// Input holds one line and then ends; readCode must return null rather than block, and the
		// 10-second timeout fails the test if it hangs.
		System.setIn(new ByteArrayInputStream("abc\n".getBytes()));
		try {
			assertNull(new DefaultCodeReader().readCode("code.jpg"));
		} finally {
			// System.in is restored so later tests in the same JVM read the real input.
			System.setIn(stdin);
		}
	}

	private static String receive(DatagramSocket peer, DatagramPacket[] from) throws Exception {
		byte[] buf = new byte[64];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		peer.receive(packet);
		// from[0] keeps the packet so the caller can reply to the child's address and port.
		from[0] = packet;
		return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
	}

	@Test
	public void udpPeerStopsTheProgramAndHearsBye() throws Exception {
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			peer.setSoTimeout(30000);
			DatagramPacket[] from = new DatagramPacket[1];
			// The third argument names the peer; the child's first datagram to it is "OK".
			Process p = console("xn", "conf/xn.ini", "127.0.0.1:" + peer.getLocalPort());
			assertEquals("OK", receive(peer, from));
			byte[] stop = "stop".getBytes();
			// "stop" goes back to the address the OK came from; the child answers "Bye" and must
			// exit within 20 seconds.
			peer.send(new DatagramPacket(stop, stop.length, from[0].getSocketAddress()));
			assertEquals("Bye", receive(peer, from));
			assertTrue(p.waitFor(20, TimeUnit.SECONDS));

			// an ended program says Bye too
			p = console("xn", "conf/xn.ini", "127.0.0.1:" + peer.getLocalPort());
			assertEquals("OK", receive(peer, from));
			// Process.destroy ends the child normally, and the child must still send "Bye" while
			// shutting down.
			p.destroy();
			assertEquals("Bye", receive(peer, from));
			assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		}
	}
}
