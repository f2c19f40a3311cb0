package com.quanorix.crawl.util;

import java.io.File;

/**
 * 二进制文件下载完成或失败后的通知
 */
public interface BinaryFileDownloadedCallback {
	/**
	 * @param pageUrl 下载地址
	 * @param file 写入时使用的文件
	 * @param path 完成后的文件相对于写入目录的路径
	 */
	void downloaded(String pageUrl, File file, String path);

	/**
	 * Called when writing fails or the final rename fails. file is the .tmp file, or null if the
	 * error came before it was named.
	 */
	void downloadFailed(String pageUrl, File file, String path);
}
