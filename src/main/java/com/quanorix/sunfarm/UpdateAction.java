/*
 * Runs one online update: fetch and parse the update info, compare versions, then download,
 * unpack, merge and clean up, telling the listener at each stage. execute() does all the work on
 * the calling thread, and run() lets it run on a separate thread. The parsed info is kept in a
 * field that download() reads, so it must be set before the package is fetched. All paths are
 * relative to the working directory.
 */
package com.quanorix.sunfarm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.quanorix.crawl.util.BinaryFileDownloadedCallback;
import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;
import com.quanorix.crawl.util.SocketHTMLBinaryPage;
import com.quanorix.crawl.util.SocketHTMLPage;

/**
 * 在线更新: 读取更新信息, 与version.txt中的本地版本比较, 下载更新包, 解压, 合并到程序目录, 清理临时文件,
 * 最后写入新版本号。每一步都通知UpdateListener。
 */
public class UpdateAction implements Runnable {
	/** 更新信息, 与VersionCheckAction读取的版本页面在同一个更新服务器上 */
	public static final String UPDATE_INFO_URL = "http://updates.example/trunk/update.properties";

	private static final File VERSION_FILE = new File("./version.txt");

	private static final File TEMP_DIR = new File("./update.tmp");

	private final UpdateListener listener;

	private UpdateInfo updateInfo;

	public UpdateAction(UpdateListener listener) {
		this.listener = listener;
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	public void run() {
		execute();
	}

	public void execute() {
		try {
			ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(UPDATE_INFO_URL, null, null);
			page.go();
			updateInfo = UpdateInfo.parse(String.valueOf(page.getContent()));
		} catch (Exception e) {
			listener.loadUpdateInfoError(this, e);
			return;
		}
		listener.updateInfoLoaded(this, updateInfo);
		// equalsIgnoreCase returns false for null, so a missing or unreadable version.txt always
		// leads to an update; a remote "1.2" against a local "1.2" stops here.
		if (updateInfo.getVersion().equalsIgnoreCase(readLocalVersion())) {
			listener.doNotNeedUpdate(this);
			return;
		}
		try {
			listener.startResourceDownload(this);
			File pack = download();
			if (null == pack) {
				listener.resourceDownloadedFail(this);
				return;
			}
			listener.resourceDownloaded(this);
			listener.unpackResource(this);
			File unpacked = new File(TEMP_DIR, "unpacked");
			unzip(pack, unpacked);
			listener.mergeResoursing(this);
			merge(unpacked, new File("."));
			listener.cleanResoursing(this);
			delete(TEMP_DIR);
			// The version is written only after the merge succeeds, so a failed run keeps the old
			// number and the next run tries again.
			writeLocalVersion(updateInfo.getVersion());
			listener.updateOK(this);
		} catch (Exception e) {
			// Any failure in download, unzip, merge or writing the version is reported through
			// this one callback.
			listener.resourceDownloadedFail(this);
		} finally {
			// The temp directory is removed on every path past the version check, including
			// failures.
			delete(TEMP_DIR);
		}
	}

	/** 下载更新包, 返回下载好的文件, 失败时返回null */
	protected File download() {
		// A one-element array lets the anonymous callback hand its result back, since captured
		// locals must be final.
		final File[] downloaded = new File[1];
		final SocketHTMLBinaryPage binaryPage = new SocketHTMLBinaryPage(TEMP_DIR.getPath(), new BinaryFileDownloadedCallback() {
			public void downloaded(String pageUrl, File file, String path) {
				// The path is resolved against TEMP_DIR, the same directory passed to the binary
				// page.
				downloaded[0] = new File(TEMP_DIR, path);
			}

			public void downloadFailed(String pageUrl, File file, String path) {
				downloaded[0] = null;
			}
		});
		ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(updateInfo.getUrl(), null, null);
		page.setBinaryDataReadCallback(new SocketHTMLPage.BinaryDataReadCallback() {
			public void write(String pageUrl, int contentLength, String fileName, InputStream in) throws Exception {
				// Wraps the stream to count bytes, so chunks of 4096 then 1000 bytes report totals
				// of 4096 then 5096.
				binaryPage.write(pageUrl, contentLength, fileName, new FilterInputStream(in) {
					private long total = 0;

					public int read(byte[] b, int off, int len) throws IOException {
						int n = super.read(b, off, len);
						if (n > 0) {
							total += n;
							listener.resourceDownloading(UpdateAction.this, total);
						}
						return n;
					}
				});
			}
		});
		try {
			page.go();
		} catch (Exception e) {
			// A network or read error yields null, as does a run where no callback fired or
			// downloadFailed was called.
			return null;
		}
		return downloaded[0];
	}

	protected void unzip(File pack, File to) throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(pack));
		try {
			byte[] buffer = new byte[8192];
			// Parent directories are created for each file entry because a zip may list a file
			// before its directory entry.
			for (ZipEntry entry; null != (entry = zin.getNextEntry());) {
				File f = new File(to, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					for (int n; -1 != (n = zin.read(buffer));) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zin.close();
		}
	}

	/** 把解压出的文件复制到程序目录, 覆盖旧文件 */
	protected void merge(File from, File to) throws IOException {
		// listFiles returns null when the source is not a directory or cannot be read, so there is
		// nothing to merge.
		File[] files = from.listFiles();
		if (null == files) {
			return;
		}
		for (File f : files) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				target.mkdirs();
				merge(f, target);
			} else {
				// Existing files are overwritten, and files found only in the target are left in
				// place.
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * Deletes depth-first because File.delete cannot remove a non-empty directory; delete failures
	 * are ignored.
	 */
	protected void delete(File f) {
		File[] files = f.listFiles();
		if (null != files) {
			for (File child : files) {
				delete(child);
			}
		}
		f.delete();
	}

	/**
	 * Returns the trimmed first line, or null when the file is missing, empty or unreadable.
	 */
	protected String readLocalVersion() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(VERSION_FILE), "UTF-8"));
			String line = reader.readLine();
			return null == line ? null : line.trim();
		} catch (Exception e) {
			return null;
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	protected void writeLocalVersion(String version) throws IOException {
		// Truncates the file and writes the version with no line break.
		Writer w = new OutputStreamWriter(new FileOutputStream(VERSION_FILE), "UTF-8");
		try {
			w.write(version);
		} finally {
			w.close();
		}
	}
}
