/*
 * Keeps a UDP link to a control server on a daemon thread. It first sends "OK", then reads
 * commands until process accepts one, replies "Bye" and ends the JVM with System.exit(0); an error
 * anywhere in that sequence also leads to the exit. sendCommand lets other threads send over the
 * same socket once run has created it.
 */
package com.quanorix.sunfarm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UDPConnector extends Thread {

	private int port;
	private String ip;
	private DatagramSocket socket;
	private static final Logger logger = LoggerFactory
			.getLogger(UDPConnector.class);

	public UDPConnector(int port, String ip) {
		this.port = port;
		this.ip = ip;
		this.setDaemon(true);
		this.setPriority(Thread.NORM_PRIORITY + 2);
	}

	public void run() {
		try {
			logger.info("Connect udp server:[" + ip + ":" + port + "]");
			socket = new DatagramSocket();
			byte[] buf = "OK".getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length, InetAddress
					.getByName(ip), port);
			socket.send(packet);
			String command = null;
			do {
				byte[] cb = new byte[4096];
				DatagramPacket cp = new DatagramPacket(cb, cb.length, InetAddress
						.getByName(ip), port);
				socket.receive(cp);
				// The new buffer is zero-filled, so the text ends at the first zero byte or after
				// all 4096 bytes; bytes past the datagram's length stay zero.
				int i=0;
				for(i=0;i<cb.length;i++){
					if(cb[i]==0)
						break;
				}
				command = new String(cp.getData(),0,i, "UTF-8");
				logger.info("UDP Received:" + command + " command.");
			} while (!process(command, socket));
			buf = "Bye".getBytes();
			packet = new DatagramPacket(buf, buf.length, InetAddress
					.getByName(ip), port);
			socket.send(packet);
			logger.info("UDP Send: Bye command.");
			socket.close();
		} catch (Exception ex) {
			logger.error(
					MessageFactory.getMessage("sunfarm.udp.m1"), ex);
		}
		System.gc();
		System.exit(0);
	}

	public void sendCommand(String command) throws IOException {
		// Until run has opened the socket, the command is silently dropped.
		if (null != socket) {
			byte[] buf = command.getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length, InetAddress
					.getByName(ip), port);
			socket.send(packet);
		}
	}

	protected boolean process(String command, DatagramSocket socket) {
		// Only the first space-separated word counts: "stop" or "stopAll" ends the loop, so
		// "stopAll now" returns true, while an empty datagram or any other word keeps it
		// listening.
		String[] parts = StringUtils.split(command, ' ');
		if (null == parts || parts.length == 0) {
			return false;
		}
		if ("stopAll".equals(parts[0])) {
			return true;
		} else if ("stop".equals(parts[0])) {
			return true;
		}
		return false;
	}
}
