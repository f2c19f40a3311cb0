package com.quanorix.crawl.util;

/**
 * 代理服务器地址
 */
public class Proxy {
	public String ip;
	public int port;

	public Proxy(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * Formats as "ip:port" for log lines.
	 */
	public String toString() {
		return ip + ":" + port;
	}
}
