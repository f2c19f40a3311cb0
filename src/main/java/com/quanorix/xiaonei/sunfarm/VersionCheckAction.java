package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;
import com.quanorix.sunfarm.MessageFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 版本检查
 * 
 * 
 */
public class VersionCheckAction implements Action {
	private static final Logger logger = LoggerFactory.getLogger(VersionCheckAction.class);
	private static final String VERSION_URL = "http://updates.example/trunk/build.properties";
	/**
	 * Reads the version from the HTML page that shows the properties file. Group 1 runs up to the
	 * next '<'.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("<td class=\"source\">version=([^<]+)");

	@Override
	public void execute() {
		logger.info("检查助手版本");
		File file = new File("./version.txt");
		String localVersion = null;
		// On the first run an empty file is created and the check stops. If creation fails, the
		// check goes on with a null local version.
		if (!file.exists()) { // 不存在,则新建文件
			try {
				if (file.createNewFile()) {
					logger.warn("请在version.txt文件中输入版本号,后面会自动提示是否有新版本,如:1.3.1");
					return;
				}
			} catch (Exception e) {
				// ignore
			}
		} else {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				// An empty file makes readLine return null. The resulting exception is caught, so
				// the local version stays null.
				localVersion = reader.readLine().trim();
			} catch (Exception e) {
				// ignore
			} finally {
				if (null != reader) {
					try {
						reader.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(VERSION_URL, null, null);
		try {
			page.go();
			Matcher m = VERSION_PATTERN.matcher(page.getContent());
			if (m.find()) {
				String remoteVersion = m.group(1);
				// The comparison ignores case. A null local version always differs, so the message
				// is shown with a default text.
				if (!StringUtils.equalsIgnoreCase(localVersion, remoteVersion)) {
					logger.info(MessageFactory.getMessage("sunfarm.farm.VersionCheckAction.m3", remoteVersion, StringUtils.defaultString(localVersion, MessageFactory.getMessage("sunfarm.farm.VersionCheckAction.m4"))));
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}
}
