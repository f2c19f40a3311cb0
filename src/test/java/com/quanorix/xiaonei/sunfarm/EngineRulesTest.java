/*
 * Tests the xn engine's rules by running single actions on one Land at a time against a StandIn
 * shared by the whole class. Each test then reads either the API lines the StandIn recorded (find
 * gives null when none matches, await waits for one) or the Context and Config afterwards. Login
 * happens once, so all tests share one Context. Tests that swap the login callback, the user id or
 * the friend settings put them back in finally blocks, and selfFirst clears the recorded lines so
 * each test sees only its own requests.
 */
package com.quanorix.xiaonei.sunfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanorix.sunfarm.StandIn;

/** The rules the xn run rests on, through the engine's own actions against the stand-in. */
public class EngineRulesTest {
	private static StandIn standIn;
	private static Context ctx;

	@BeforeClass
	public static void login() throws Exception {
		standIn = new StandIn();
		ConfigParser.parse("conf/xn.ini");
		ctx = Config.getInstance().getContext();
		XiaoNeiFarmLoginCallback callback = new XiaoNeiFarmLoginCallback();
		callback.login();
		ctx.loginCallback = callback;
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	@Before
	public void selfFirst() {
		ctx.setSelfId();
		standIn.lines.clear();
	}

	private static Land land(String userId, int index, String status, double total, double increment) {
		Land land = new Land();
		land.setUserId(userId);
		land.setIndex(index);
		land.setStatus(status);
		land.setType("carrot");
		land.setTotalFruit(total);
		land.setIncrementFruit(increment);
		// Besides building the Land, this makes it and its user the context's current ones, so the
		// last land() call picks the slot the next action works on. For example, land("10002", 3,
		// ...) makes SeedAction look at a friend's slot.
		ctx.setCurrentUserId(userId);
		ctx.setCurrentFarmObject(land);
		return land;
	}

	@Test
	public void farmMonitorOrdersRipeOwnFirstThenByRipeningTime() {
		Land ownRipe = land(ctx.getUserId(), 1, "fruit", 0, 0);
		Land friendRipe = land("10002", 1, "fruit", 0, 0);
		Land ownGrowing = land(ctx.getUserId(), 2, "seed", 0, 0);
		Land soon = land("10002", 2, "seed", 0, 0);
		soon.setNextStatus("fruit");
		soon.setNextStateStartTime(new Date(1000));
		Land later = land("10003", 1, "seed", 0, 0);
		later.setNextStatus("fruit");
		later.setNextStateStartTime(new Date(2000));
		Land unknown = land("10003", 2, "seed", 0, 0);
		unknown.setNextStatus("fruit");
		List<FarmObject> list = new ArrayList<FarmObject>(Arrays.asList(unknown, later, soon, ownGrowing, friendRipe, ownRipe));
		// Expected order: the two ripe lands come first, the own before the friend's. Then comes
		// the own growing land, then the friends' growing lands by next state start time (1000 ms
		// before 2000 ms), and last the land that has a next status but no start time.
		Collections.sort(list, new FarmMonitor.FarmObjectComp());
		assertEquals(Arrays.asList(ownRipe, friendRipe, ownGrowing, soon, later, unknown), list);

		// two ripe objects of the own user are equal in both orders
		Land ownRipe2 = land(ctx.getUserId(), 3, "fruit", 0, 0);
		// Zero in both directions keeps the comparator symmetric for equal elements, as
		// Collections.sort requires of a Comparator.
		assertEquals(0, new FarmMonitor.FarmObjectComp().compare(ownRipe, ownRipe2));
		assertEquals(0, new FarmMonitor.FarmObjectComp().compare(ownRipe2, ownRipe));
	}

	@Test
	public void harvestWaitsUntilTheAppointedFriendsHaveStolen() throws Exception {
		Config.getInstance().setAppointUserList(new HashSet<String>(Arrays.asList("10002")));
		try {
			// With 10002 appointed and no stealer on the land, a ripe crop of 30 is not harvested.
			// The same land with 10002 among its stealers is harvested.
			land(ctx.getUserId(), 1, "fruit", 30, 10);
			new HarvestAction().execute();
			assertNull(standIn.find("land.harvest"));

			land(ctx.getUserId(), 1, "fruit", 30, 10).addStealer("10002");
			new HarvestAction().execute();
			standIn.await("API land.harvest user=10001 slot=1", 5);
		} finally {
			Config.getInstance().setAppointUserList(new HashSet<String>());
		}
	}

	@Test
	public void seedTakesThePackageSeedAndCountsItDown() throws Exception {
		ctx.getSeedMap().clear();
		ctx.getSeedMap().put("carrot", 2);
		land(ctx.getUserId(), 3, null, 0, 0);
		new SeedAction().execute();
		standIn.await("API land.seed user=10001 slot=3", 5);
		assertEquals(Integer.valueOf(1), ctx.getSeedMap().get("carrot"));

		// a seed the server has not got (return code 2) leaves the stock
		ctx.getSeedMap().clear();
		ctx.getSeedMap().put("tomato", 5);
		land(ctx.getUserId(), 3, null, 0, 0);
		// The StandIn answers land.seed with return code 2 when the account's package lacks the
		// crop. After that answer, the action has removed tomato from the seed map altogether.
		new SeedAction().execute();
		assertFalse(ctx.getSeedMap().containsKey("tomato"));

		// nothing is sown on a friend's land or on land that is not empty
		ctx.getSeedMap().put("carrot", 2);
		// The lines are cleared again so the sowing requests above cannot fail the assertNull
		// below. Neither a friend's empty slot nor an own slot in state seed may produce a
		// land.seed request.
		standIn.lines.clear();
		land("10002", 3, null, 0, 0);
		new SeedAction().execute();
		land(ctx.getUserId(), 6, "seed", 0, 0);
		new SeedAction().execute();
		assertNull(standIn.find("land.seed"));
	}

	@Test
	public void stealSkipsTheNoStealListAndSmallCrops() throws Exception {
		Config.getInstance().getNoStealUserList().add("10002");
		land("10002", 1, "fruit", 40, 10);
		// A crop is not stolen when 10002 is on the no-steal list, nor when its total is 25 with
		// an increment of 10. A total of 40 with the same increment is stolen.
		new StealAction().execute();
		Config.getInstance().getNoStealUserList().clear();
		land("10002", 1, "fruit", 25, 10);
		new StealAction().execute();
		assertNull(standIn.find("land.friend.steal"));

		land("10002", 1, "fruit", 40, 10);
		new StealAction().execute();
		standIn.await("API land.friend.steal user=10002 slot=1", 5);
	}

	@Test
	public void anExpiredSessionLogsInAgainAndRetries() throws Exception {
		// The StandIn knows no session "expired" and answers with a login-timeout page. The action
		// is expected to log in again, which fetches a new game page through embed_swf, and then
		// succeed, setting TASK_OK.
		ctx.setSessionId("expired");
		ctx.TASK_OK = false;
		new TaskEverydayAction().execute();
		assertNotEquals("expired", ctx.getSessionId());
		assertTrue(ctx.TASK_OK);
		standIn.await("xn.farm.example/embed_swf/", 5);
		standIn.await("API task.everyday_login user=10001 by=10001", 5);
	}

	@Test(timeout = 60000)
	public void aSessionThatNeverComesBackEndsTheTries() throws Exception {
		LoginCallback login = ctx.loginCallback;
		// A login callback that does nothing leaves the session expired on every try. The StandIn
		// logs each API request before it checks the session, so the three task.everyday_login
		// lines counted below are the number of tries. The timeout fails the test if the tries
		// never end.
		ctx.loginCallback = () -> {
		};
		ctx.setSessionId("expired");
		ctx.TASK_OK = false;
		try {
			new TaskEverydayAction().execute();
		} finally {
			ctx.loginCallback = login;
			// Restores the real callback and logs in again, so the tests after this one get a live
			// session.
			login.login();
		}
		assertEquals(3, standIn.lines.stream().filter(l -> l.contains("API task.everyday_login")).count());
	}

	@Test
	public void anotherIniInAChildThreadGetsItsOwnConfig() throws Exception {
		try (java.io.OutputStream os = new java.io.FileOutputStream("conf/other.ini")) {
			os.write("website=sohu\nemail=other@example.com\npassword=x\n".getBytes("UTF-8"));
		}
		Config[] child = new Config[1];
		// Any exception in the child thread is swallowed, so a failed parse shows only as child[0]
		// being null at the assertion.
		Thread t = new Thread(() -> {
			try {
				child[0] = ConfigParser.parse("conf/other.ini");
			} catch (Exception e) {
			}
		});
		t.start();
		t.join();
		assertEquals("other@example.com", child[0].getEmail());
		assertEquals("farmer@example.com", Config.getInstance().getEmail());
		assertEquals("xn", Config.getInstance().getWebsite());
	}

	@Test
	public void friendListWithoutTheOwnIdKeepsTheFriends() throws Exception {
		Config config = Config.getInstance();
		String self = ctx.getUserId();
		// These copies are taken before the lists are cleared, so the finally block can put the
		// pest and scare lists back.
		HashSet<String> pest = new HashSet<String>(config.getAutoPestUserIdList());
		HashSet<String> scare = new HashSet<String>(config.getAutoScareUserIdList());
		config.setHelpFriend(false);
		config.setStealFriend(false);
		config.getAutoPestUserIdList().clear();
		config.getAutoScareUserIdList().clear();
		ctx.setUserId("99999");
		try {
			new ListFriendAction().execute();
			assertEquals(3, ctx.getFriendList().size());
		} finally {
			ctx.setUserId(self);
			config.setHelpFriend(true);
			config.setStealFriend(true);
			config.getAutoPestUserIdList().addAll(pest);
			config.getAutoScareUserIdList().addAll(scare);
			// Rebuilds the friend list under the restored own id for the tests that follow.
			new ListFriendAction().execute();
		}
	}

	@Test
	public void friendListFallsBackToTheSavedList() throws Exception {
		new ListFriendAction().execute();
		assertEquals(3, ctx.getFriendList().size());
		String apiUrl = ctx.apiUrl;
		ctx.setFriendList(new HashMap<String, User>());
		// With the list emptied and the API unreachable, the three ids and the name 小明 can only
		// come from the saved list.
		ctx.apiUrl = "http://xn.farm.example/gone/"; // the server answers 404
		try {
			new ListFriendAction().execute();
		} finally {
			ctx.apiUrl = apiUrl;
		}
		assertEquals(new HashSet<String>(Arrays.asList("10001", "10002", "10003")), ctx.getFriendList().keySet());
		assertEquals("小明", ctx.getFriendList().get("10002").getName());
		assertEquals(ctx.getUserId(), ctx.SELF.getId());
	}

	@Test
	public void sepTimeIsFixedOrDrawnFromItsRange() {
		Config config = Config.getInstance();
		config.setSepTimeStr("7");
		assertEquals(7, config.getSepTime());
		config.setSepTimeStr("2-4");
		// A range "2-4" yields only 2 or 3: the lower end is included and the upper end left out,
		// which this loop checks over 200 draws.
		for (int i = 0; i < 200; i++) {
			int sep = config.getSepTime();
			assertTrue(String.valueOf(sep), sep >= 2 && sep < 4);
		}
	}
}
