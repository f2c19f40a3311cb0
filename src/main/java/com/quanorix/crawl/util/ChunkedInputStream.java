package com.quanorix.crawl.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取HTTP chunked方式传输的内容
 */
public class ChunkedInputStream extends InputStream {
	/**
	 * Yields only chunk data. Size lines, extensions and trailers are read and dropped.
	 */
	private final InputStream in;
	/** 当前块剩余的字节数 */
	private int remaining = 0;
	private boolean eof = false;

	public ChunkedInputStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		if (!nextChunk()) {
			return -1;
		}
		int b = in.read();
		if (b == -1) {
			eof = true;
		} else {
			remaining--;
		}
		return b;
	}

	public int read(byte[] buf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!nextChunk()) {
			return -1;
		}
		// Capped at remaining so one read never runs into the next size line.
		int n = in.read(buf, off, Math.min(len, remaining));
		if (n == -1) {
			eof = true;
		} else {
			remaining -= n;
		}
		return n;
	}

	private boolean nextChunk() throws IOException {
		if (eof) {
			return false;
		}
		if (remaining > 0) {
			return true;
		}
		String line = readLine();
		// 块结束后的CRLF
		if (line != null && line.length() == 0) {
			line = readLine();
		}
		if (line == null) {
			eof = true;
			return false;
		}
		int ext = line.indexOf(';');
		// The size is hex and any ';' extension is ignored, so "1a;x=y" gives 26. A size line that
		// is not hex throws NumberFormatException.
		remaining = Integer.parseInt((ext >= 0 ? line.substring(0, ext) : line).trim(), 16);
		if (remaining == 0) {
			// 跳过trailer直至空行
			while ((line = readLine()) != null && line.length() > 0) {
			}
			eof = true;
			return false;
		}
		return true;
	}

	private String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				sb.append((char) b);
			}
		}
		// Returns null only at end of stream with nothing read. A line cut short by end of stream
		// is still returned.
		return (b == -1 && sb.length() == 0) ? null : sb.toString();
	}
}
