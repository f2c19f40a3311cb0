package com.quanorix.crawl.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 该信息收集类不解析数据，而是把二进制数据直接写到文件中
 * 
 */
public class SocketHTMLBinaryPage implements
		SocketHTMLPage.BinaryDataReadCallback {
	/** 写入二进制文件的位置 */
	private String writeFilePath;

	/** 文件处理好了之后的处理方法 */
	private BinaryFileDownloadedCallback finishCallback = null;

	/**
	 * 构造方法
	 * 
	 * @param writeFilePath
	 *            写入二进制文件的位置
	 */
	public SocketHTMLBinaryPage(String writeFilePath) {
		this(writeFilePath, null);
	}

	/**
	 * 构造方法
	 * 
	 * @param writeFilePath
	 *            写入二进制文件的位置
	 * @param finishCallback
	 *            文件处理好了之后的处理方法
	 */
	public SocketHTMLBinaryPage(String writeFilePath,
			BinaryFileDownloadedCallback finishCallback) {
		super();

		if (StringUtils.isBlank(writeFilePath)) {
			this.writeFilePath = ".";
		} else {
			this.writeFilePath = writeFilePath;
		}

		// 检查文件路径是否存在，不存在就创建
		File file = new File(this.writeFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		this.finishCallback = finishCallback;
	}

	/**
	 * 把二进制流写到磁盘上，二进制流可以认为是一DOC、图片、MP3等文件
	 * 
	 * @param pageUrl
	 *            请求的二进制内容页面的url
	 * @param contentLength
	 *            二进制内容长度，可能是-1，不一定准确，也有可能是其他值
	 * @param contentType
	 *            二进制内容类型，可能是null，可能是DOC、图片、MP3等不同的值
	 * @param is
	 *            输入流
	 */
	public void write(String pageUrl, int contentLength, String contentType,
			InputStream is) throws Exception {
		FileOutputStream fos = null;
		File f = null;

		String hashedPath = null;
		boolean completed = false;
		try {
			// 生成二进制文件的hash路径
			hashedPath = (new SimpleDateFormat("/yyyy-MM-dd/HH/"))
					.format(new Date())
					+ MD5.MD5Encode(pageUrl);

			// step1: 写入到tmp文件中
			f = new File(writeFilePath, hashedPath + ".tmp");
			if (!f.getParentFile().exists()) {
				// 父目录不存在时创建
				f.getParentFile().mkdirs();
			}

			fos = new FileOutputStream(f);
			int lastReadBytes = -1;

			// 写文件
			if (contentLength == -1) {
				// A length of -1 means the stream is read to its end.
				byte[] buffer = new byte[2048];
				while (-1 != (lastReadBytes = is.read(buffer, 0, buffer.length))) {
					fos.write(buffer, 0, lastReadBytes);
					fos.flush();
				}
			} else {
				byte[] buffer = new byte[2048];
				int totalReadBytes = 0;

				// Stops at contentLength or at end of stream, whichever comes first. A stream that
				// ends early still counts as completed.
				while (totalReadBytes < contentLength
						&& -1 != (lastReadBytes = is.read(buffer, 0,
								buffer.length))) {
					fos.write(buffer, 0, lastReadBytes);
					fos.flush();
					totalReadBytes += lastReadBytes;
				}
			}

			completed = true;
		} catch (Exception e) {
			completed = false;

			// 文件下载失败，给出失败提示
			if (null != finishCallback) {
				// The path names the .b file that was never made.
				finishCallback.downloadFailed(pageUrl, f, hashedPath + ".b");
			}

			// 重新抛出异常
			throw e;
		} finally {
			if (null != fos) {
				fos.close();
			}
			// 删除中间文件, after the stream is closed
			if (!completed && null != f) {
				f.delete();
			}
		}

		// step2: .tmp文件改名为.b
		if (completed) {
			// 只有写入过程没有异常才能说明文件内容完整
			File b = new File(writeFilePath, hashedPath + ".b");

			// 给出完成通知, or the failure when the rename fails
			if (!f.renameTo(b)) {
				if (null != finishCallback) {
					finishCallback.downloadFailed(pageUrl, f, hashedPath + ".b");
				}
			} else if (null != finishCallback) {
				finishCallback.downloaded(pageUrl, b, hashedPath + ".b");
			}
		}
	}
}
