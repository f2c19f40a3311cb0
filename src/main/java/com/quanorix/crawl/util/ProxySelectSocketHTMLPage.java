package com.quanorix.crawl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends requests through a randomly picked proxy when the proxy file enables the target host, and
 * connects directly otherwise.
 */
public class ProxySelectSocketHTMLPage extends SocketHTMLPage {
	/** proxy file */
	static String proxyFile = "./conf/proxy.pac";

	/**
	 * -1 matches no real modification time, so the first load always reads the file.
	 */
	private static long proxyFileLastModify = -1;

	/** 需要使用proxy的host及其是否允许的标记，"*"表示所有host */
	protected final static Map<String, Boolean> hostMap = new ConcurrentHashMap<String, Boolean>();

	/** proxy服务器列表，数据有可能会被更新 */
	protected final static List<Proxy> proxyList = new ArrayList<Proxy>();

	/** 读写锁 */
	private final static ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	/** 读锁 */
	private final static Lock r = rwl.readLock();
	/** 写锁 */
	private final static Lock w = rwl.writeLock();

	/** 是否使用过proxy */
	private boolean usedProxy = false;

	/** 全局使用proxy还是非proxy */
	public static boolean GLOABLE_USE_PROXY = true;

	private static Random proxyRandom = new Random();

	private static final Logger logger = LoggerFactory
			.getLogger(ProxySelectSocketHTMLPage.class);

	static {
		// Runs once per class load. It loads the file and starts one watchdog thread.
		loadProxies();
		(new ProxyFileWatchDog()).start();
	}

	public ProxySelectSocketHTMLPage() {
		super();
	}

	public ProxySelectSocketHTMLPage(String pageUrl, String post,
			Set<String> cookieSet) {
		super(pageUrl, post, cookieSet);
	}

	/**
	 * Holds the write lock for the whole clear-and-refill, so selectProxy never sees a half-filled
	 * list.
	 */
	public static synchronized void loadProxies() {
		w.lock();

		try {
			File propFile = new File(proxyFile);

			if (!propFile.exists()) {
				logger.info(propFile.getAbsolutePath() + " not exist!");
				return;
			}

			if (proxyFileLastModify != propFile.lastModified()) {
				OrderedProperties prop = new OrderedProperties();

				FileInputStream fis = null;
				try {
					fis = new FileInputStream(propFile);
					prop.loadFromXML(fis);
					// "proxies" holds "host:port,host:port". Every key left after it is a host
					// name mapped to true or false.
					String proxies = prop.remove("proxies");
					// an emptied proxies entry turns proxying off; the file is read again only
					// when it changes
					proxyList.clear();
					hostMap.clear();
					// Recorded before parsing, so a file that fails to parse is not read again
					// until it changes again.
					proxyFileLastModify = propFile.lastModified();

					if (StringUtils.isBlank(proxies)) {
						return;
					}

					String[] items = StringUtils.split(proxies, ',');

					if (null == items || items.length == 0) {
						return;
					}

					for (String item : items) {
						String[] proxy = StringUtils.split(item, ':');
						// Items without exactly one ':' are skipped. A non-numeric port throws,
						// which stops loading and keeps only the proxies added so far, with no
						// host flags.
						if (null != proxy && proxy.length == 2) {
							proxyList.add(new Proxy(proxy[0], Integer
									.parseInt(proxy[1])));
						}
					}

					for (String key : prop.keySet()) {
						String value = prop.get(key);
						// Boolean.valueOf enables a host only for "true", in any case.
						hostMap.put(key, Boolean.valueOf(value));
					}

					prop.clear();
				} catch (Exception e) {
					logger.error("proxy file read error!", e);
				} finally {
					if (null != fis) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
				}
			}
		} finally {
			w.unlock();
		}
	}

	@Override
	protected void doGet() throws Exception {
		// A direct connection uses the superclass request, whose request line carries only the
		// path.
		if (!usedProxy) {
			super.doGet();
			return;
		}

		StringBuffer buf = new StringBuffer();
		buf.append("GET ");
		// Through a proxy, the request line carries the absolute URL.
		buf.append(getPageUrl());
		buf.append(" HTTP/1.1").append("\r\n");
		buf.append(getRequestHeadersString());
		buf.append("\r\n");

		send(buf.toString());
	}

	@Override
	protected void doPost() throws Exception {
		if (!usedProxy) {
			super.doPost();
			return;
		}

		StringBuffer buf = new StringBuffer();
		buf.append("POST ");
		buf.append(getPageUrl());
		buf.append(" HTTP/1.1").append("\r\n");
		if (null == requestHeaders.get("Content-Type")) {
			buf.append("Content-type: application/x-www-form-urlencoded")
					.append("\r\n");
		}
		buf.append("Content-length: " + getPost().length() + "\r\n");
		buf.append(getRequestHeadersString());
		buf.append("\r\n");
		buf.append(getPost());
		buf.append("\r\n");

		send(buf.toString());
	}

	@Override
	protected void openConnection(String host, int port) throws Exception {
		Proxy proxy = null;

		if (GLOABLE_USE_PROXY) {
			// 如果在proxy文件中已经设置允许调用proxy服务器，则根据host，决定是否使用proxy
			proxy = selectProxy(host, null);
		}

		if (null == proxy) {
			// 不存在有效的proxy服务器或者全局不调用proxy
			usedProxy = false;
			super.openConnection(host, port);
		} else {
			// 存在有效的proxy服务器，使用proxy
			usedProxy = true;

			if (logger.isDebugEnabled()) {
				logger.debug(host + " use proxy:[" + proxy + "]");
			}

			// 使用proxy
			super.openConnection(proxy.ip, proxy.port);
		}

	}

	/**
	 * Returns null when no proxies are loaded or the host is not enabled. "*" set to true enables
	 * every host and skips the domain match.
	 */
	public static Proxy selectProxy(String host, String ua) {
		r.lock();

		try {
			if (proxyList.isEmpty()) {
				return null;
			}

			Boolean flag = hostMap.get("*");
			if (null == flag || !flag) {
				String[] domainItems = StringUtils.split(host, '.');
				/**
				 * .com.cn和.net.cn结尾的域名取最后3个域，其他都取最后2个域，例如：
				 * xuan.edu.sina.com.cn取sina.com.cn，xuan.edu.sina.com取sina.com
				 */
				if (domainItems.length > 2) {
					if (host.endsWith(".com.cn") || host.endsWith(".net.cn")) {
						host = domainItems[domainItems.length - 3] + "."
								+ domainItems[domainItems.length - 2] + "."
								+ domainItems[domainItems.length - 1];
					} else {
						host = domainItems[domainItems.length - 2] + "."
								+ domainItems[domainItems.length - 1];
					}
				}
				flag = hostMap.get(host);
			}

			if (null == flag || !flag) {
				return null;
			} else {
				// One uniform random pick per connection.
				return proxyList.get(proxyRandom.nextInt(proxyList.size()));
			}
		} finally {
			r.unlock();
		}
	}

	public static String getProxyFile() {
		return proxyFile;
	}

	public static void setProxyFile(String proxyFile) {
		ProxySelectSocketHTMLPage.proxyFile = proxyFile;
		// A null file name only changes the field and does not reload.
		if (null != proxyFile) {
			loadProxies();
		}
	}

	public static Map<String, Boolean> getProxyHostMap() {
		// Read-only views of the live collections, so later loads show through.
		return Collections.unmodifiableMap(hostMap);
	}

	public static List<Proxy> getProxyList() {
		return Collections.unmodifiableList(proxyList);
	}
}
