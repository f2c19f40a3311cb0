/*
 * Tests ProxySelectSocketHTMLPage against a loopback HTTP server that picks its answer from the
 * end of the request path. The proxy file written at startup sends every host to that server. The
 * tests cover proxy selection, chunked and gzip bodies, a body with no charset, redirects to a
 * default port, and cookies carried across a redirect. The server stores each request head in
 * requests, so tests can check what the client sent.
 */
package com.quanorix.crawl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The HTTP client through a conf/proxy.pac that sends every host to a loopback server. */
public class ProxySelectSocketHTMLPageTest {
	/**
	 * Port 0 lets the system pick a free port, which is then written into the proxy file.
	 */
	private static ServerSocket server;
	/** request heads as the server received them */
	private static final List<String> requests = new CopyOnWriteArrayList<String>();

	/**
	 * Starts a daemon accept loop that serves one request per connection, then writes
	 * conf/proxy.pac and points the page class at it; this must happen before any test builds a
	 * page.
	 */
	@BeforeClass
	public static void start() throws Exception {
		server = new ServerSocket(0);
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					StringBuilder head = new StringBuilder();
					// Reads one byte at a time up to the blank line that ends the head; a request
					// body is never read.
					while (!head.toString().endsWith("\r\n\r\n")) {
						head.append((char) in.read());
					}
					requests.add(head.toString());
					OutputStream out = s.getOutputStream();
					// The second space-separated token of the request line is the target, a full
					// URL when sent through a proxy, so the reply is chosen by how it ends.
					out.write(response(head.toString().split(" ")[1]));
					out.flush();
				} catch (Exception e) {
				}
			}
		});
		t.setDaemon(true);
		t.start();
		// The file uses the XML properties format: "proxies" gives the loopback address, and the
		// "*" entry set to true is what makes an unrelated host resolve to that proxy in
		// everyHostGoesThroughTheProxyFile.
		File pac = new File("conf/proxy.pac");
		pac.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(pac)) {
			os.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
					+ "<entry key=\"proxies\">127.0.0.1:" + server.getLocalPort() + "</entry>\n"
					+ "<entry key=\"*\">true</entry>\n</properties>\n").getBytes("UTF-8"));
		}
		ProxySelectSocketHTMLPage.setProxyFile(pac.getPath());
	}

	private static byte[] response(String url) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (url.endsWith("/chunked")) {
			b.write("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\nTransfer-Encoding: chunked\r\n\r\n"
					.getBytes("UTF-8"));
			// The chunk size counts UTF-8 bytes, not characters: each of the three CJK characters
			// takes three bytes, so 9 + newline + "li" = 12 bytes, sent as hex "c".
			byte[] part = "第一行\nli".getBytes("UTF-8");
			b.write((Integer.toHexString(part.length) + "\r\n").getBytes("UTF-8"));
			b.write(part);
			// The second chunk carries the extension ";ext=1", which the client must skip, then
			// the three bytes "ne2", then the zero-size last chunk; together they read "line2".
			b.write("\r\n3;ext=1\r\nne2\r\n0\r\n\r\n".getBytes("UTF-8"));
		} else if (url.endsWith("/gzip")) {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			// The gzip stream is closed before its size is read, so Content-Length includes the
			// gzip trailer.
			try (GZIPOutputStream gz = new GZIPOutputStream(z)) {
				gz.write("zipped body".getBytes("UTF-8"));
			}
			b.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Encoding: gzip\r\n"
					+ "Content-Length: " + z.size() + "\r\n\r\n").getBytes("UTF-8"));
			b.write(z.toByteArray());
		} else if (url.endsWith("/plain")) {
			b.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 4\r\n\r\ntiny".getBytes("UTF-8"));
		} else if (url.endsWith("/away")) {
			// An absolute Location with no port; the redirect test expects the follow-up request
			// to use port 80.
			b.write("HTTP/1.1 302 Found\r\nLocation: http://game.example/home\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
		} else if (url.endsWith("/login")) {
			// A relative Location plus a cookie, so the follow-up must be resolved against the
			// first host and must send the cookie back.
			b.write("HTTP/1.1 302 Found\r\nLocation: /home\r\nSet-Cookie: sid=abc123\r\nContent-Length: 0\r\n\r\n"
					.getBytes("UTF-8"));
		} else {
			b.write("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: 4\r\n\r\nhome"
					.getBytes("UTF-8"));
		}
		return b.toByteArray();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.close();
	}

	/**
	 * The game.example URL goes through the proxy, so the loopback server answers it.
	 */
	private ProxySelectSocketHTMLPage get(String path) throws Exception {
		ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage("http://game.example" + path, null, null);
		page.go();
		return page;
	}

	@Test
	public void everyHostGoesThroughTheProxyFile() {
		// For a host that appears nowhere else, selectProxy still returns the loopback server's
		// port.
		assertEquals(server.getLocalPort(), ProxySelectSocketHTMLPage.selectProxy("any.where.com.cn", null).port);
	}

	@Test
	public void chunkedBodyIsJoinedWithLineTerminators() throws Exception {
		// The "\r\n" in the expected text shows that the body's "\n" is rejoined as CRLF.
		assertEquals("第一行\r\nline2", get("/chunked").getContent());
	}

	@Test
	public void gzipBodyIsUnpacked() throws Exception {
		assertEquals("zipped body", get("/gzip").getContent());
	}

	@Test
	public void shortPageWithoutCharsetHoldsJustItsBytes() throws Exception {
		assertEquals("tiny", get("/plain").getContent());
	}

	@Test
	public void redirectToAUrlWithoutPortGoesToPort80() throws Exception {
		List<Integer> ports = new ArrayList<Integer>();
		// openConnection is overridden to record each requested port but always connect to the
		// loopback server, so the redirect to port 80 can be seen without opening that port.
		SocketHTMLPage page = new SocketHTMLPage("http://127.0.0.1:" + server.getLocalPort() + "/away", null, null) {
			protected void openConnection(String ip, int port) throws Exception {
				ports.add(port);
				super.openConnection("127.0.0.1", server.getLocalPort());
			}
		};
		page.go();
		assertEquals("home", page.getContent());
		// The explicit port comes first, then 80 for the Location that gives none.
		assertEquals(Arrays.asList(server.getLocalPort(), 80), ports);
	}

	@Test
	public void redirectCarriesTheCookiesItSet() throws Exception {
		// requests is shared by all tests, so it is cleared before counting.
		requests.clear();
		ProxySelectSocketHTMLPage page = get("/login");
		assertEquals("home", page.getContent());
		assertEquals(2, requests.size());
		assertTrue(requests.get(0), requests.get(0).startsWith("GET http://game.example/login HTTP/1.1"));
		assertTrue(requests.get(1), requests.get(1).startsWith("GET http://game.example/home HTTP/1.1"));
		assertTrue(requests.get(1), requests.get(1).contains("Cookie: sid=abc123\r\n"));

		// and the cookies the caller gave
		requests.clear();
		// The cookie given by the caller and the one set by the redirecting reply must both reach
		// the second request.
		new ProxySelectSocketHTMLPage("http://game.example/login", null, new HashSet<String>(Arrays.asList("uid=7"))).go();
		assertTrue(requests.get(1), requests.get(1).contains("uid=7"));
		assertTrue(requests.get(1), requests.get(1).contains("sid=abc123"));
	}
}
