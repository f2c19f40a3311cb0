package com.quanorix.sunfarm;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * 更新信息: 新版本号、更新包地址和给用户看的说明。从更新服务器上的properties文本读取(version, url, text)。
 */
public class UpdateInfo {
	private String version;
	private String url;
	private String text;

	/**
	 * version and url must be non-empty after trimming, or an IOException is thrown, which execute
	 * reports as a load error. text is optional and kept untrimmed.
	 */
	public static UpdateInfo parse(String content) throws IOException {
		Properties prop = new Properties();
		prop.load(new StringReader(content));
		UpdateInfo info = new UpdateInfo();
		info.version = prop.getProperty("version", "").trim();
		info.url = prop.getProperty("url", "").trim();
		info.text = prop.getProperty("text", "");
		if (info.version.length() == 0 || info.url.length() == 0) {
			throw new IOException("update information without version or url");
		}
		return info;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getText() {
		return text;
	}
}
