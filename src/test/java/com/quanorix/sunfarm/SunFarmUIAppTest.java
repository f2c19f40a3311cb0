/*
 * Starts SunFarmUIApp against a StandIn server and drives its Swing window by component name.
 * Helpers poll for conditions, find components, answer option panes and file choosers, and click
 * on the event thread. Tests run in name order, a_ to j_, and depend on each other: b_ cleans
 * before any account starts, c_ writes and then deletes new.ini, d_ and f_ start and stop
 * accounts, and j_ stops the server. The seen set holds windows already handled, so dialog()
 * returns only a newly shown one.
 */
package com.quanorix.sunfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.ConfigParser;

/** G1 to G10: the GUI program, driven through its own window against the stand-in (needs a display). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SunFarmUIAppTest {
	private static StandIn standIn;
	private static SunFarmUIView view;
	/**
	 * Callers remove a closed dialog from seen, so the same instance can be found again if it
	 * reopens.
	 */
	private static final Set<Window> seen = new HashSet<Window>();

	@BeforeClass
	public static void launch() throws Exception {
		standIn = new StandIn();
		// only the accounts these tests run, with no pause between passes
		for (File f : new File("conf").listFiles()) {
			// Only xn.ini and wangwang.ini are kept, which is why a_ expects exactly two accounts.
			if (f.getName().endsWith(".ini") && !f.getName().equals("xn.ini") && !f.getName().equals("wangwang.ini")) {
				f.delete();
			}
		}
		for (String ini : new String[] { "conf/xn.ini", "conf/wangwang.ini" }) {
			String text = new String(Files.readAllBytes(new File(ini).toPath()), "UTF-8").replace("sepTime=1", "sepTime=0");
			write(ini, text);
		}
		// A friends ini that must not appear in the account list.
		write("conf/notes-friends.ini", "website=xn\nemail=x@example.com\n");
		SunFarmUIApp.main(new String[0]);
		// the application instance is asked for only once its window shows
		until(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> "mainFrame".equals(w.getName()) && w.isShowing()));
		view = (SunFarmUIView) SunFarmUIApp.getApplication().getMainView();
		seen.add(SunFarmUIApp.getApplication().getMainFrame());
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	static void write(String path, String text) throws Exception {
		try (OutputStream os = new FileOutputStream(path)) {
			os.write(text.getBytes("UTF-8"));
		}
	}

	/**
	 * Calls check every 100 ms for up to 30 seconds and returns the first value that is neither
	 * null nor FALSE, so a check may return a boolean or the object it found.
	 */
	static <T> T until(Callable<T> check) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			T value = check.call();
			if (null != value && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Depth-first search by name and type; the first match in component order wins, and null means
	 * none was found.
	 */
	static <T extends Component> T find(Container root, String name, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && name.equals(c.getName())) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, name, type);
				if (null != found) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The same search by type alone, used to get the single JOptionPane, JFileChooser or JTable
	 * inside a dialog.
	 */
	static <T extends Component> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (null != found) {
					return found;
				}
			}
		}
		return null;
	}

	static Container main() {
		return SunFarmUIApp.getApplication().getMainFrame().getContentPane();
	}

	/** the next dialog that opens */
	static JDialog dialog() throws Exception {
		return until(() -> {
			for (Window w : Window.getWindows()) {
				// seen.add returns true only for a window not yet recorded, so dialogs already
				// handled or still open from before are skipped.
				if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
					return (JDialog) w;
				}
			}
			return null;
		});
	}

	/** answers the option pane of the next dialog and returns its message */
	static String answer(Object value, Object input) throws Exception {
		JDialog d = dialog();
		JOptionPane pane = find(d.getContentPane(), JOptionPane.class);
		// The message may be an array of parts; deepToString flattens it so callers can search its
		// text.
		String message = pane.getMessage() instanceof Object[] ? Arrays.deepToString((Object[]) pane.getMessage())
				: String.valueOf(pane.getMessage());
		// Input and value are set on the event thread, input first so it is in place when setting
		// the value closes the pane's dialog.
		SwingUtilities.invokeLater(() -> {
			if (null != input) {
				pane.setInputValue(input);
			}
			pane.setValue(value);
		});
		until(() -> !d.isShowing());
		// Removed from seen so the same dialog instance is found again if it is shown later.
		seen.remove(d);
		return message;
	}

	static void chooseFile(File f) throws Exception {
		JDialog d = dialog();
		JFileChooser chooser = find(d.getContentPane(), JFileChooser.class);
		SwingUtilities.invokeLater(() -> {
			// An absolute path keeps the chooser from resolving the name against its own current
			// folder.
			chooser.setSelectedFile(f.getAbsoluteFile());
			chooser.approveSelection();
		});
		until(() -> !d.isShowing());
		seen.remove(d);
	}

	static void clickMenu(String name) {
		javax.swing.JMenuBar bar = SunFarmUIApp.getApplication().getMainFrame().getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
				AbstractButton item = bar.getMenu(i).getItem(j);
				// There is no break, so every item with that name is clicked.
				if (name.equals(item.getName())) {
					SwingUtilities.invokeLater(item::doClick);
				}
			}
		}
	}

	static void click(Container root, String name) {
		AbstractButton b = find(root, name, AbstractButton.class);
		SwingUtilities.invokeLater(b::doClick);
	}

	static void doubleClick(Component c) {
		// A MOUSE_CLICKED event with click count 2 at (3,3), sent on the event thread; in e_ this
		// opens a field's pick dialog.
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				3, 3, 2, false)));
	}

	@SuppressWarnings("unchecked")
	static void select(String account, String site) throws Exception {
		JComboBox<Object> list = find(main(), "configFileList", JComboBox.class);
		SwingUtilities.invokeAndWait(() -> {
			// Starts at 1 to skip the prompt entry; if several entries match, the last one stays
			// selected.
			for (int i = 1; i < list.getItemCount(); i++) {
				ConfigFileListModel.ConfigFileObject o = (ConfigFileListModel.ConfigFileObject) list.getItemAt(i);
				if (o.getAccount().equals(account) && o.getWebSite().equals(site)) {
					list.setSelectedIndex(i);
				}
			}
		});
	}

	static String startText() {
		return find(main(), "startBT", AbstractButton.class).getText();
	}

	@Test
	public void a_windowListsTheAccountsOfConf() throws Exception {
		JComboBox<?> list = find(main(), "configFileList", JComboBox.class);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getItemCount(); i++) {
			items.add(list.getItemAt(i).toString());
		}
		// Items after the prompt are sorted because list order is not asserted; notes-friends.ini
		// is not listed.
		assertEquals(Arrays.asList("--请选择--", "farmer@example.com,人人网农场", "ww@example.com,旺旺农场"), sorted(items));
	}

	/**
	 * Keeps the first item in place and sorts the rest in natural order.
	 */
	static List<String> sorted(List<String> items) {
		List<String> rest = new ArrayList<String>(items.subList(1, items.size()));
		rest.sort(null);
		rest.add(0, items.get(0));
		return rest;
	}

	@Test
	public void c_settingsSaveLoadAndRefuseEmptyFields() throws Exception {
		// Index 0 is the prompt, so the settings dialog opens with default values.
		SwingUtilities.invokeAndWait(() -> find(main(), "configFileList", JComboBox.class).setSelectedIndex(0));
		click(main(), "settingBT");
		JDialog settings = dialog();
		Container panel = settings.getContentPane();
		// every field but the account holds its default: the empty account is refused
		SwingUtilities.invokeAndWait(() -> find(panel, "passwordTF", JTextField.class).setText("pw1"));
		click(panel, "saveBT");
		// answer closes the warning, and the settings dialog stays open for correction.
		assertEquals("email不能为空", answer(JOptionPane.OK_OPTION, null));
		assertTrue(settings.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			find(panel, "websiteCB", JComboBox.class).setSelectedIndex(1); // 51.com
			find(panel, "emailTF", JTextField.class).setText("new@example.com");
			find(panel, "sepTimeTF", JTextField.class).setText("15");
		});
		// The iframe field keeps its default pattern here.
		assertEquals("<iframe id='app_win' name='app_win' width='807' height='1000' src='(*)'",
				find(panel, "iframeValueTF", JTextField.class).getText());
		click(panel, "saveBT");
		// The chosen name is conf/new and the file checked below is conf/new.ini, so saving adds
		// the extension.
		chooseFile(new File("conf/new"));
		assertTrue(answer(JOptionPane.OK_OPTION, null).contains("保存成功"));
		until(() -> !settings.isShowing());
		Config config = ConfigParser.parse("conf/new.ini");
		assertEquals("51", config.getWebsite());
		assertEquals("new@example.com", config.getEmail());
		assertEquals("pw1", config.getPassword());
		// the file with the password is the owner's alone
		Set<PosixFilePermission> perms = Files.getPosixFilePermissions(new File("conf/new.ini").toPath());
		assertFalse(perms.toString(), perms.contains(PosixFilePermission.GROUP_READ) || perms.contains(PosixFilePermission.OTHERS_READ));
		assertEquals("15", config.getSepTimeStr());
		assertEquals(1, config.getFarmAutoSelectType());
		// After saving, the main list selects the new account, shown with the display name for
		// site "51".
		assertEquals("new@example.com,51.com农场", find(main(), "configFileList", JComboBox.class).getSelectedItem().toString());

		// load an existing ini
		click(main(), "settingBT");
		JDialog again = dialog();
		Container panel2 = again.getContentPane();
		click(panel2, "loadBT");
		chooseFile(new File("conf/xn.ini"));
		// Loading fills the form later, so the email field is polled.
		until(() -> "farmer@example.com".equals(find(panel2, "emailTF", JTextField.class).getText()));
		// The combo text ends with the site key after its last "-"; everything before it is
		// stripped here.
		assertEquals("xn", find(panel2, "websiteCB", JComboBox.class).getSelectedItem().toString().replaceAll(".*-", ""));
		assertEquals("secret", find(panel2, "passwordTF", JTextField.class).getText());
		SwingUtilities.invokeAndWait(again::dispose);
		// Deleted so later tests see only the two accounts.
		new File("conf/new.ini").delete();
	}

	@Test
	public void d_startAndStopOneAccountWithItsOwnLogTab() throws Exception {
		select("farmer@example.com", "xn");
		assertEquals("开始", startText());
		click(main(), "startBT");
		JTabbedPane tabs = find(main(), "logTabPane", JTabbedPane.class);
		// The log tab is titled "email,site" and appears only after start, so it is polled for and
		// the log area inside it is returned.
		JTextArea area = until(() -> {
			int i = tabs.indexOfTab("farmer@example.com,xn");
			return i < 0 ? null : find((Container) tabs.getComponentAt(i), "logArea", JTextArea.class);
		});
		until(() -> area.getText().contains("进入人人网农场成功"));
		standIn.await("API user.get_scene user=10001", 30);
		// Once running, the button reads "停止" and is enabled again; a second click stops the run,
		// and the button returns to "开始", enabled.
		until(() -> "停止".equals(startText()) && find(main(), "startBT", AbstractButton.class).isEnabled());
		click(main(), "startBT");
		until(() -> "开始".equals(startText()) && find(main(), "startBT", AbstractButton.class).isEnabled());
	}

	@Test
	public void e_doubleClickPicksFromTheFilesTheRunWrote() throws Exception {
		select("farmer@example.com", "xn");
		click(main(), "settingBT");
		JDialog settings = dialog();
		Container panel = settings.getContentPane();
		// Each pick dialog lists names from the files the run in d_ wrote; pick[1] is the name to
		// tick, and afterwards the field holds it.
		for (String[] pick : new String[][] { { "autoSeedTF", "tomato" }, { "autoAnimalTF", "cow" }, { "autoPestUsersTF", "10003" } }) {
			JTextField field = find(panel, pick[0], JTextField.class);
			doubleClick(field);
			JDialog picker = dialog();
			JTable table = find(picker.getContentPane(), JTable.class);
			List<Object> names = new ArrayList<Object>();
			for (int r = 0; r < table.getRowCount(); r++) {
				names.add(table.getValueAt(r, 1));
			}
			int row = names.indexOf(pick[1]);
			assertTrue(names.toString(), row >= 0);
			assertFalse(names.toString(), names.contains("goldcorn") || names.contains("dragon"));
			SwingUtilities.invokeAndWait(() -> {
				for (int r = 0; r < table.getRowCount(); r++) {
					// All rows are unticked first, so only the chosen row is ticked when OK is
					// pressed.
					table.getModel().setValueAt(Boolean.FALSE, r, 0);
				}
				table.getModel().setValueAt(Boolean.TRUE, row, 0);
			});
			click(picker.getContentPane(), "okBT");
			until(() -> pick[1].equals(field.getText()));
			// Removed from seen so the next field's picker is found even if it is the same dialog
			// instance.
			seen.remove(picker);
		}
		SwingUtilities.invokeAndWait(settings::dispose);
	}

	@Test
	public void f_startAllAsksTheIntervalOnceAndWangwangAsksTheCheckCode() throws Exception {
		// With ui.conf gone, startAll must prompt for the interval.
		new File("conf/ui.conf").delete();
		click(main(), "startAllBT");
		// "abc" is refused as not an integer and "0" as not above zero; each refusal ends that
		// attempt, so startAllBT is clicked again.
		answer(JOptionPane.OK_OPTION, "abc");
		assertEquals("间隔必须是整数", answer(JOptionPane.OK_OPTION, null));
		click(main(), "startAllBT");
		answer(JOptionPane.OK_OPTION, "0");
		assertEquals("间隔必须大于0", answer(JOptionPane.OK_OPTION, null));
		click(main(), "startAllBT");
		// 1 is accepted and saved to ui.conf as startAll.sleepSeconds=1.
		answer(JOptionPane.OK_OPTION, "1");
		until(() -> new File("conf/ui.conf").exists());
		assertTrue(new String(Files.readAllBytes(new File("conf/ui.conf").toPath()), "UTF-8").contains("startAll.sleepSeconds=1"));

		// G10: the wangwang account asks for the check code in a dialog
		String message = answer(JOptionPane.OK_OPTION, "abcd");
		assertTrue(message, message.contains("验证码"));
		// The code typed into the dialog must lead to the login post and then the account's scene
		// call.
		standIn.await("POST member.alisoft.com/member/user/userLog!loginSubmit.jspa", 30);
		standIn.await("API user.get_scene user=wangwangww@example.com", 30);
		// startAll started both accounts; each is selected and stopped through the start button.
		for (String[] account : new String[][] { { "farmer@example.com", "xn" }, { "ww@example.com", "wangwang" } }) {
			select(account[0], account[1]);
			until(() -> "停止".equals(startText()) && find(main(), "startBT", AbstractButton.class).isEnabled());
			click(main(), "startBT");
			until(() -> "开始".equals(startText()) && find(main(), "startBT", AbstractButton.class).isEnabled());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void g_startButtonFollowsTheRunState() throws Exception {
		// runningMap is read through reflection; each value is a pair of flags, and
		// changeStartBTStatus sets the button from them.
		Field f = SunFarmUIView.class.getDeclaredField("runningMap");
		f.setAccessible(true);
		Map<String, Boolean[]> runningMap = (Map<String, Boolean[]>) f.get(view);
		AbstractButton startBT = find(main(), "startBT", AbstractButton.class);
		// Each row is {first flag, second flag, text, enabled}: the first flag matches enabled and
		// the second chooses "停止" over "开始", so {false, true} gives "停止", disabled.
		String[][] expected = { { "true", "false", "开始", "true" }, { "false", "true", "停止", "false" },
				{ "true", "true", "停止", "true" }, { "false", "false", "开始", "false" } };
		for (String[] e : expected) {
			// "/state.ini" matches no listed account, so only the flags set here are in play.
			runningMap.put("/state.ini", new Boolean[] { Boolean.valueOf(e[0]), Boolean.valueOf(e[1]) });
			SwingUtilities.invokeAndWait(() -> view.changeStartBTStatus("/state.ini"));
			assertEquals(e[2], startBT.getText());
			assertEquals(Boolean.valueOf(e[3]), startBT.isEnabled());
		}
		// A null key resets the button to "开始", enabled.
		SwingUtilities.invokeAndWait(() -> view.changeStartBTStatus(null));
		assertEquals("开始", startBT.getText());
		assertTrue(startBT.isEnabled());
	}

	@Test
	public void h_aboutBox() throws Exception {
		SwingUtilities.invokeLater(view::showAboutBox);
		JDialog about = dialog();
		assertEquals("1.0.0", find(about.getContentPane(), "appVersionLabel", JLabel.class).getText());
		assertEquals("农场助手", find(about.getContentPane(), "appTitleLabel", JLabel.class).getText());
		assertEquals("关于: 农场助手", about.getTitle());
		click(about.getContentPane(), "closeButton");
		until(() -> !about.isShowing());
	}

	@Test
	public void i_linkLabelOpensTheBrowserOrSaysItCannot() throws Exception {
		JLabel link = find(main(), "jLabel1", JLabel.class);
		SwingUtilities.invokeLater(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				0, 3, 3, 1, false)));
		// With no browser opened in this run, a message pane naming the link is expected.
		String message = answer(JOptionPane.OK_OPTION, null);
		assertTrue(message, message.contains("无法打开浏览器") && message.contains("http://sunfarm.example/"));
	}

	@Test
	public void b_cleanRemovesGeneratedFilesAndKeepsIniAndPac() throws Exception {
		// files a run writes (Clean stays off once an account has been started, so it runs first)
		for (String f : new String[] { "xn_farmer@example.com_friends.txt", "xn_store_farmer@example.com.data", "ww_code_ww@example.com.jpg" }) {
			write("conf/" + f, "x");
		}
		// Clean first asks for confirmation (YES) and then reports the result (OK).
		click(main(), "cleanBT");
		answer(JOptionPane.YES_OPTION, null);
		answer(JOptionPane.OK_OPTION, null);
		Set<String> left = new HashSet<String>(Arrays.asList(new File("conf").list()));
		// Only xn.ini, wangwang.ini, proxy.pac and ui.conf remain; notes-friends.ini is removed
		// along with the run files.
		assertEquals(new HashSet<String>(Arrays.asList("xn.ini", "wangwang.ini", "proxy.pac", "ui.conf")), left);
	}

	@Test
	public void j_updateDialogShowsTheStepsEachTimeItOpens() throws Exception {
		// With version.txt at 1.0.0, the update check finds 1.1.0 on the server, unpacks it, and
		// writes docs/UPDATE-1.1.0.txt.
		write("version.txt", "1.0.0");
		clickMenu("updateMenuItem");
		JDialog update = dialog();
		JTextArea steps = find(update.getContentPane(), "stepArea", JTextArea.class);
		until(() -> steps.getText().contains("更新完成, 当前版本1.1.0"));
		assertTrue(steps.getText(), steps.getText().contains("正在解压"));
		assertTrue(new File("docs/UPDATE-1.1.0.txt").exists());
		SwingUtilities.invokeAndWait(() -> update.setVisible(false));
		seen.remove(update);

		clickMenu("updateMenuItem");
		// Reopening shows the same dialog instance, with fresh steps reporting that the version is
		// current.
		assertTrue(update == dialog());
		until(() -> steps.getText().contains("已经是最新版本"));
		SwingUtilities.invokeAndWait(() -> update.setVisible(false));
		seen.remove(update);

		// With the server stopped, the third check must report a read failure; the sleep gives the
		// child process time to exit.
		standIn.stop();
		Thread.sleep(500);
		clickMenu("updateMenuItem");
		dialog();
		until(() -> steps.getText().contains("读取更新信息失败"));
		SwingUtilities.invokeAndWait(() -> update.setVisible(false));
	}
}
