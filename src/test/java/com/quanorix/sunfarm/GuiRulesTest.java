package com.quanorix.sunfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.xiaonei.sunfarm.Config;

/** The rules the GUI jobs rest on. */
public class GuiRulesTest {

	/**
	 * Each pick-list row starts unticked (FALSE in column 0); column 1 holds the name collected
	 * for comparison.
	 */
	private static List<Object> names(Object[][] rows) {
		List<Object> names = new ArrayList<Object>();
		for (Object[] row : rows) {
			assertEquals(Boolean.FALSE, row[0]);
			names.add(row[1]);
		}
		return names;
	}

	@Test
	public void configListTakesAccountInisAndKnowsEqualEntries() throws Exception {
		File conf = new File("conf");
		conf.mkdirs();
		// conf is emptied first, so only the four files written below can be listed.
		for (File f : conf.listFiles()) {
			f.delete();
		}
		// Only a.ini is listed: b-friends.ini is a friends file, c.txt is not .ini and d.ini has
		// no email. So the size of 2 is the prompt at index 0 plus a.
		SunFarmUIAppTest.write("conf/a.ini", "website=xn\nemail=a@example.com\n");
		SunFarmUIAppTest.write("conf/b-friends.ini", "website=xn\nemail=b@example.com\n");
		SunFarmUIAppTest.write("conf/c.txt", "website=xn\nemail=c@example.com\n");
		SunFarmUIAppTest.write("conf/d.ini", "website=xn\n");
		ConfigFileListModel model = new ConfigFileListModel();
		assertEquals(2, model.getSize());
		ConfigFileListModel.ConfigFileObject a = (ConfigFileListModel.ConfigFileObject) model.getElementAt(1);
		// An entry prints as its email followed by the site's display name for "xn".
		assertEquals("a@example.com,人人网农场", a.toString());
		assertEquals("--请选择--", model.getElementAt(0).toString());

		// the same file under another spelling of its path is the same entry
		ConfigFileListModel.ConfigFileObject same = new ConfigFileListModel.ConfigFileObject(new File("conf/a.ini").getAbsoluteFile(),
				"xn", "a@example.com");
		// Equality compares the file by absolute path together with site and account, so the same
		// file with another account is a different entry.
		assertTrue(a.equals(same));
		assertFalse(a.equals(new ConfigFileListModel.ConfigFileObject(new File("conf/a.ini"), "xn", "other@example.com")));
		// Selecting an equal entry reuses the listed instance instead of adding one; the unknown
		// e.ini entry below is added, so the size becomes 3.
		model.setSelectedItem(same);
		assertEquals(2, model.getSize());
		assertTrue(a == model.getSelectedItem());
		model.setSelectedItem(new ConfigFileListModel.ConfigFileObject(new File("conf/e.ini"), "kx", "e@example.com"));
		assertEquals(3, model.getSize());
	}

	@Test
	public void pickListsReadTheFilesTheRunWrites() throws Exception {
		new File("conf").mkdirs();
		// The store section of the shared stub data supplies the seeds and babies maps, which are
		// wrapped as a farm/ranch reply.
		JSONObject store = JSONObject.fromObject(new String(Files.readAllBytes(new File(StandIn.REPO, "stubs/data/game.json").toPath()),
				"UTF-8")).getJSONObject("store");
		String reply = "{\"data\":{\"farm\":{\"seeds\":" + store.getJSONObject("seeds") + "},\"ranch\":{\"babies\":"
				+ store.getJSONObject("babies") + "}}}";
		Config.getInstance().setWebsite("xn");
		Config.getInstance().setEmail("u@example.com");
		// The loaders read the global Config, so website, email and data map are set before any
		// loader is built.
		Config.getInstance().getDataMap().init(JsonUtils.jsToJava(reply));

		Object[][] seeds = new SelectObjectsLoader("u@example.com", "seeds", "xn").getSelectObjects();
		assertEquals(new java.util.HashSet<Object>(Arrays.asList("carrot", "tomato", "rose")), new java.util.HashSet<Object>(names(seeds)));
		// Column 2 holds a description that begins with "(".
		assertTrue(String.valueOf(seeds[0][2]).startsWith("("));
		// The "animals" pick list comes from the ranch babies entries of the reply.
		Object[][] animals = new SelectObjectsLoader("u@example.com", "animals", "xn").getSelectObjects();
		assertEquals(new java.util.HashSet<Object>(Arrays.asList("chook", "cow")), new java.util.HashSet<Object>(names(animals)));

		// Each friends line is id=text; the blank line between entries is skipped, and column 2
		// keeps the text after "=" unchanged.
		SunFarmUIAppTest.write("conf/xn_u@example.com_friends.txt", "10002=小明||$$10||$$5\r\n\r\n10003=小红||$$3||$$1\r\n");
		Object[][] friends = new SelectObjectsLoader("u@example.com", "friends", "xn").getSelectObjects();
		assertEquals(Arrays.asList("10002", "10003"), names(friends));
		assertEquals("小明||$$10||$$5", friends[0][2]);
		// With no friends file for the account, the loader returns null, not an empty table.
		assertEquals(null, new SelectObjectsLoader("nobody@example.com", "friends", "xn").getSelectObjects());
	}

	@Test
	public void stringFifoKeepsTheNewestLines() {
		// At most 2 finished lines are kept: after "a\nb\nc\n" only b and c remain, and by default
		// the final newline is dropped.
		StringFIFO fifo = new StringFIFO(2);
		fifo.addText("a\nb\nc\n");
		assertEquals("b\nc", fifo.text());
		fifo.addLine("d");
		assertEquals("c\nd", fifo.text());
		// An unfinished line is shown but not counted, so c and d both stay.
		fifo.addText("partial");
		assertEquals("c\nd\npartial", fifo.text()); // a line is counted once it ends

		// When the second argument is false, the final newline is kept.
		StringFIFO keepBlank = new StringFIFO(2, false);
		keepBlank.addText("a\nb\n");
		assertEquals("b\n", keepBlank.text());

		// empty lines count too
		StringFIFO blanks = new StringFIFO(2);
		// "a\n\n\n" is a followed by two empty lines; with a limit of 2 the two empty lines
		// remain, shown as "\n", and size() reports 3.
		blanks.addText("a\n\n\n");
		assertEquals("\n", blanks.text());
		assertEquals(3, blanks.size());
	}
}
