/*
 * Console entry point for the second site's farm helper, following the same sequence as the other
 * console starter: version check, settings load, MySpaceCNFarmLoginCallback login, one StoreAction
 * run, ListFriendAction retried every ten seconds, then a FarmMonitor thread alongside repeated
 * MainAction rounds separated by the configured pause. The shared Context's running flag gates
 * each stage, and main joins the monitor before its final log line.
 */
package com.quanorix.myspacecn.sunfarm;

import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.ConfigParser;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.FarmMonitor;
import com.quanorix.xiaonei.sunfarm.ListFriendAction;
import com.quanorix.xiaonei.sunfarm.MainAction;
import com.quanorix.xiaonei.sunfarm.StoreAction;
import com.quanorix.xiaonei.sunfarm.VersionCheckAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleStrap {
	private static final Logger logger = LoggerFactory
			.getLogger(ConsoleStrap.class);

	public static void main(String[] args) throws Exception {

		new VersionCheckAction().execute();

		// 装载用户信息
		if (null != args && args.length > 0) {
			// Any first argument is taken as the settings file path; otherwise the default file is
			// parsed with the "myspacecn" tag.
			ConfigParser.parse(args[0]);
		} else {
			ConfigParser.parse("conf/myspacecnuser.ini", "myspacecn");
		}

		// 更改线程名称
		Thread.currentThread().setName(
				MessageFactory.getMessage("sunfarm.myspacecn.thread.name",
						Config.getInstance().getEmail(), Config.getInstance()
								.getWebsite()));

		MainAction action = new MainAction();

		logger.info(MessageFactory.getMessage(
				"sunfarm.login.myspacecn.ConsoleStrap.m1", Config.getInstance()
						.getSepTimeStr()));
		// Blocks until both login stages succeed or the run is stopped.
		MySpaceCNFarmLoginCallback loginCallback = new MySpaceCNFarmLoginCallback();
		loginCallback.login();
		Context context = Config.getInstance().getContext();
		// The callback is attached only after its first login has returned.
		context.loginCallback = loginCallback;

		if (context.isRunning()) {
			try {
				StoreAction storeAction = new StoreAction();
				// Errors from this one-off run are logged and do not stop startup.
				storeAction.execute();
			} catch (Exception e) {
				logger.error(MessageFactory.getMessage("sunfarm.farm.StoreAction.m2"), e);
			}
		}

		// 生成好友列表
		while (context.isRunning()) {
			try {
				ListFriendAction listFriendAction = new ListFriendAction();

				listFriendAction.execute();
				// Ends the retries once the friend list has been built.
				break;
			} catch (Exception e) {
				try {
					logger.info(MessageFactory
							.getMessage("sunfarm.login.myspacecn.ConsoleStrap.m2"));
					Thread.sleep(10 * 1000);
				} catch (Exception ex) {

				}
			}
		}

		FarmMonitor monitor = null;
		if (context.isRunning()) {
			// Not created when the run was stopped during startup, which is why the join below
			// checks for null.
			monitor = new FarmMonitor();
			monitor.start();
		}

		// 执行任务
		while (context.isRunning()) {
			action.execute();

			if (context.isRunning()) {
				// 休眠设置的时间
				try {
					int sepTime = Config.getInstance().getSepTime();
					logger.info(MessageFactory
							.getMessage(
									"sunfarm.login.myspacecn.ConsoleStrap.m3", sepTime));

					// Minutes to milliseconds: a setting of 10 sleeps 600000 ms.
					Thread.sleep(sepTime * 60 * 1000);

				} catch (Exception ignore) {

				}
			}
		}

		if (null != monitor) {
			try {
				// Waits for the monitor thread to end before finishing.
				monitor.join();
			} catch (Exception ignore) {
			}
		}

		context.setRunning(true);
		logger.info(MessageFactory
				.getMessage("sunfarm.login.myspacecn.ConsoleStrap.m4"));

	}
}
