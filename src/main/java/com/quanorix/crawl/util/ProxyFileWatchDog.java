package com.quanorix.crawl.util;

/**
 * 监视proxy文件，文件修改后重新加载代理列表
 */
public class ProxyFileWatchDog extends Thread {
	/** 检查间隔，毫秒 */
	private static final long CHECK_INTERVAL = 10 * 1000;

	public ProxyFileWatchDog() {
		super("ProxyFileWatchDog");
		// A daemon thread, so it never keeps the JVM alive. An interrupt during the sleep ends the
		// loop.
		setDaemon(true);
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			// loadProxies只在文件修改时间变化后才重新读取
			ProxySelectSocketHTMLPage.loadProxies();
		}
	}
}
