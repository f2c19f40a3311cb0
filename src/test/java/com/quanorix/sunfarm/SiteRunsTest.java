/*
 * Runs ConsoleStrap.main on a thread for each site key against a StandIn server. Each run waits
 * for that site's login and entry pages, then for the account's friends and scene API calls, and
 * is then ended through ConfigParser.stop. The last test checks that a refused login throws with
 * the site's message but without the password, and that the console run retries the login post and
 * never reaches the embed page.
 */
package com.quanorix.sunfarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanorix.kaixin.KaiXinLogin;
import com.quanorix.xiaonei.XiaoNeiLogin;
import com.quanorix.xiaonei.sunfarm.ConfigParser;

/** C3 to C8: each site's run from the console start logs in through its own classes and works the farm. */
public class SiteRunsTest {
	private static StandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		standIn = new StandIn();
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	/** runs the site until the stand-in sees the main pass of the account, then stops it */
	private void run(String site, String ini, String uid, String... pages) throws Exception {
		// lines still holds earlier runs, so it is cleared to stop their lines from matching
		// await.
		standIn.lines.clear();
		Thread run = new Thread(() -> {
			try {
				ConsoleStrap.main(new String[] { site, ini });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		run.start();
		try {
			for (String page : pages) {
				// Each page must appear within 20 seconds of the previous wait; find searches the
				// whole log, so a line seen earlier also matches.
				standIn.await(page, 20);
			}
			// The "|" splits this into parts that must all appear in one line: the friends API
			// call and by=<uid>.
			standIn.await("API user.get_friends|by=" + uid, 20);
			standIn.await("API user.get_scene user=" + uid, 20);
		} finally {
			// ConfigParser.stop with the ini path ends the run loop, and interrupt wakes any
			// sleep; the thread then has 20 seconds to end.
			ConfigParser.stop(ini);
			run.interrupt();
			run.join(20000);
		}
		assertFalse(run.isAlive());
	}

	@Test
	public void animalGarden() throws Exception {
		run("xn_ag", "conf/xn_ag.ini", "10001", "POST passport.renren.com/PLogin.do", "apps.renren.com/dongwuleyuan/",
				"ag.farm.example/embed_swf/");
		// This site's run must never request the farm scene type.
		assertTrue(standIn.find("scene_type=farm") == null);
	}

	@Test
	public void wuyao() throws Exception {
		run("51", "conf/51.ini", "10001", "POST passport.51.com/login.5p", "apps.51.com/farm", "wy.farm.example/embed_swf/");
	}

	@Test
	public void sohu() throws Exception {
		run("sohu", "conf/sohu.ini", "10001", "passport.sohu.com/sso/login.jsp", "bai.sohu.com/home.do", "bai.sohu.com/app/farm.do",
				"sh.farm.example/embed_swf/");
	}

	@Test
	public void kaixin() throws Exception {
		run("kx", "conf/kx.ini", "10001", "www.kaixin.com/SysHome.do", "home.kaixin.com/Home.do", "apps.kaixin.com/muchang/",
				"kx.farm.example/embed_swf/");
	}

	@Test
	public void myspacecn() throws Exception {
		run("myspacecn", "conf/myspacecn.ini", "10001", "POST loginv2.myspace.cn", "opapps.myspace.cn/canvas.php",
				"ms.farm.example/farm/embed_swf/");
	}

	@Test
	public void taobaoLoginOfWangwang() throws Exception {
		// This login has no embed page to wait for; the friends and scene calls follow the member
		// login post and the farm page.
		run("wangwang", "conf/taobao.ini", "10001", "POST member1.taobao.com/member/login.jhtml", "tf.rekoo.net/farm/");
	}

	@Test
	public void refusedLoginShowsTheSiteMessageAndRetries() throws Exception {
		try {
			// A wrong password makes login throw, and the message carries the site's refusal text.
			new XiaoNeiLogin().login("farmer@example.com", "wrong");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("您输入的密码不正确"));
		}
		try {
			new KaiXinLogin().login("farmer@example.com", "wrong-kx-pass");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("您输入的密码不正确"));
			// The thrown message must not contain the password that was given.
			assertFalse(e.getMessage(), e.getMessage().contains("wrong-kx-pass"));
		}
		try (OutputStream os = new FileOutputStream("conf/bad.ini")) {
			os.write("website=xn\nemail=farmer@example.com\npassword=wrong\n".getBytes("UTF-8"));
		}
		standIn.lines.clear();
		Thread run = new Thread(() -> {
			try {
				ConsoleStrap.main(new String[] { "xn", "conf/bad.ini" });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		run.start();
		long end = System.currentTimeMillis() + 20000;
		// Polls until the login post has appeared twice, which shows a retry, or until 20 seconds
		// have passed.
		while (standIn.lines.stream().filter(l -> l.contains("POST passport.renren.com/PLogin.do")).count() < 2
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		ConfigParser.stop("conf/bad.ini");
		run.interrupt();
		run.join(20000);
		assertFalse(run.isAlive());
		assertTrue(standIn.lines.stream().filter(l -> l.contains("POST passport.renren.com/PLogin.do")).count() >= 2);
		// No embed page was requested, so the refused account never got past login.
		assertTrue(standIn.find("embed_swf") == null);
	}
}
