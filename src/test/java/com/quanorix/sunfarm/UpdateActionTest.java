/*
 * Checks UpdateAction by the names of the listener methods it calls, in first-call order: starting
 * from a version.txt of 1.0.0, one run takes the folder to 1.1.0 and the next run needs no update.
 * With the StandIn stopped, only a load error is reported.
 */
package com.quanorix.sunfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;

/** The updater's steps against the stand-in's update information and package. */
public class UpdateActionTest {

	/** the listener calls in order, each once */
	private static List<String> run() {
		final List<String> calls = new ArrayList<String>();
		UpdateListener listener = (UpdateListener) Proxy.newProxyInstance(UpdateListener.class.getClassLoader(),
				new Class<?>[] { UpdateListener.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		new UpdateAction(listener).execute();
		// Repeated calls, such as several progress calls, collapse into one entry at their first
		// position, so the expected lists check order but not counts.
		return new ArrayList<String>(new LinkedHashSet<String>(calls));
	}

	@Test
	public void updatesTheProgramFolderOnceThenNeedsNoUpdate() throws Exception {
		StandIn standIn = new StandIn();
		try {
			try (OutputStream os = new FileOutputStream("version.txt")) {
				os.write("1.0.0".getBytes());
			}
			assertEquals(Arrays.asList("updateInfoLoaded", "startResourceDownload", "resourceDownloading", "resourceDownloaded",
					"unpackResource", "mergeResoursing", "cleanResoursing", "updateOK"), run());
			assertEquals("农场助手 1.1.0 更新说明", new String(Files.readAllBytes(new File("docs/UPDATE-1.1.0.txt").toPath()), "UTF-8").trim());
			assertEquals("1.1.0", new String(Files.readAllBytes(new File("version.txt").toPath()), "UTF-8"));
			assertFalse(new File("update.tmp").exists());

			// version.txt now holds the 1.1.0 written by the first run, so this run stops after
			// loading the update information.
			assertEquals(Arrays.asList("updateInfoLoaded", "doNotNeedUpdate"), run());
		} finally {
			standIn.stop();
		}
	}

	@Test
	public void anUnreachableUpdateHostIsALoadError() throws Exception {
		new StandIn().stop();
		Thread.sleep(500);
		assertEquals(Arrays.asList("loadUpdateInfoError"), run());
	}
}
