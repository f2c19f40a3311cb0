/*
 * Starts stubs/StandInServer.java from source in a child JVM, reads its output lines on a daemon
 * thread, and waits until it prints "listening". It then rebuilds conf from stubs/conf with the
 * proxy port rewritten, so page requests reach the server. Tests match the logged lines with find
 * and await.
 */
package com.quanorix.sunfarm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;

/**
 * Test helper: runs stubs/StandInServer.java in a child JVM on a free loopback port, with a fresh
 * conf/ in the test's working folder whose proxy.pac points every host at it.
 */
public class StandIn {
	/**
	 * Defaults to two folders above the working folder; the "repo" system property overrides it.
	 */
	public static final File REPO = new File(System.getProperty("repo", "../.."));
	public final int port;
	public final List<String> lines = new CopyOnWriteArrayList<String>();
	private final Process process;

	public StandIn() throws Exception {
		// A socket on port 0 takes a free port and is closed at once, so the child can bind that
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				new File(REPO, "stubs/StandInServer.java").getPath(), String.valueOf(port),
				new File(REPO, "stubs/data").getPath()).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String l; (l = r.readLine()) != null;) {
					lines.add(l);
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Allows up to 60 seconds, which covers the child compiling and starting the server.
		await("listening", 60);
		File conf = new File("conf");
		// Every file in conf is deleted, not only earlier copies, so each StandIn starts from the
		// stub files alone; version.txt is removed as well.
		if (conf.exists()) {
			for (File f : conf.listFiles()) {
				f.delete();
			}
		}
		conf.mkdirs();
		new File("version.txt").delete();
		for (File f : new File(REPO, "stubs/conf").listFiles()) {
			byte[] text = Files.readAllBytes(f.toPath());
			if (f.getName().equals("proxy.pac")) {
				// The stub proxy file names port 8090, which is replaced with the chosen port.
				text = new String(text, StandardCharsets.UTF_8).replace("127.0.0.1:8090", "127.0.0.1:" + port)
						.getBytes(StandardCharsets.UTF_8);
			}
			try (OutputStream os = new FileOutputStream(new File(conf, f.getName()))) {
				os.write(text);
			}
		}
		ProxySelectSocketHTMLPage.setProxyFile("./conf/proxy.pac");
	}

	/** waits for a line that holds every one of the parts, and returns it */
	public String await(String parts, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			String line = find(parts);
			if (line != null) {
				return line;
			}
			Thread.sleep(100);
		}
		// On timeout the whole log is included, so the failure shows what the server did print.
		throw new AssertionError("the stand-in never printed [" + parts + "]:\n" + String.join("\n", lines));
	}

	public String find(String parts) {
		next: for (String l : lines) {
			// Parts are split on "|", and a line matches only if it contains every part; the first
			// such line in output order is returned.
			for (String p : parts.split("\\|")) {
				if (!l.contains(p)) {
					continue next;
				}
			}
			return l;
		}
		return null;
	}

	public void stop() {
		process.destroyForcibly();
	}
}
