package com.quanorix.xiaonei.sunfarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.quanorix.sunfarm.ConsoleStrap;
import com.quanorix.sunfarm.StandIn;

/** C2: the xn run from the console start against the stand-in, ended by ConfigParser.stop. */
public class XnRunTest {

	@Test
	public void xnRunWorksTheFarmsAndStops() throws Exception {
		StandIn standIn = new StandIn();
		try {
			// ConsoleStrap.main keeps running pass after pass until stopped, so it runs on its own
			// thread.
			Thread run = new Thread(() -> {
				try {
					ConsoleStrap.main(new String[] { "xn", "conf/xn.ini" });
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			run.start();
			// the pass over the own farm and ranch and the friends'
			for (String call : new String[] { "land.clear user=10001 slot=2", "land.seed user=10001 slot=3",
					"land.water user=10001 slot=4", "land.fertilize user=10001 slot=4", "land.kill_pest user=10001 slot=5",
					"fold.water user=10001", "fold.clear user=10001 slot=2", "fold.breed user=10001", "fold.feed user=10001 slot=3",
					"fold.cure user=10001 slot=4", "land.friend.water user=10002 slot=2", "land.friend.kill_pest user=10002 slot=3",
					"fold.friend.cure user=10002 slot=2", "land.friend.put_pest user=10003 slot=1",
					"fold.friend.scare user=10003 slot=1", "user.sale_harvest_all",
					// FarmMonitor: the own ripe crop and animals, and a friend's
					"land.harvest user=10001 slot=1", "fold.harvest user=10001 slot=1", "land.friend.steal user=10002 slot=1",
					"fold.friend.steal user=10002 slot=1" }) {
				// Each text is the line StandInServer.api logs, as "API land.seed user=10001
				// slot=3".
				standIn.await("API " + call, 30);
			}
			File friends = new File("conf/xn_farmer@example.com_friends.txt");
			// The saved friend list holds 10002's entry as the run wrote it.
			assertTrue(new String(Files.readAllBytes(friends.toPath()), "UTF-8").contains("10002=小明||$$10||$$5"));
			assertTrue(new File("conf/xn_seed_reference_farmer@example.com.txt").exists());
			assertTrue(new File("conf/xn_autoseed_farmer@example.com.txt").exists());

			// Without the stop the run would start another pass. The interrupt only ends the
			// current sleep.
			ConfigParser.stop("conf/xn.ini");
			run.interrupt(); // cuts the sleep between passes short
			run.join(20000);
			assertFalse(run.isAlive());
		} finally {
			standIn.stop();
		}
	}
}
