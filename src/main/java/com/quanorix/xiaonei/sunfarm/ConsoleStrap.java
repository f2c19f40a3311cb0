/*
 * Runs one farm account from the console. It checks the version, loads the config, logs in, hands
 * the login callback to the shared Context, and then repeats the main action with a configured
 * pause until the Context stops running. The store is loaded once during startup. The friend list
 * is retried every ten seconds until it loads, and only then does the monitor thread start.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.sunfarm.MessageFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleStrap {

	private static final Logger logger = LoggerFactory
			.getLogger(ConsoleStrap.class);

	public static void main(String[] args) throws Exception {
		// 1 版本检查
		VersionCheckAction checkAction = new VersionCheckAction();
		checkAction.execute();
		// 2 加载配置
		if (null != args && args.length > 0) {
			// With an argument, that argument alone is the config path; with none, the default
			// file and the "xn" tag are used.
			ConfigParser.parse(args[0]);
		} else {
			ConfigParser.parse("conf/user.ini", "xn");
		}
		// 3 登录器
		Thread.currentThread().setName(
				MessageFactory.getMessage("sunfarm.xiaonei.thread.name", Config
						.getInstance().getEmail(), Config.getInstance()
						.getWebsite()));

		XiaoNeiFarmLoginCallback loginCallback = new XiaoNeiFarmLoginCallback();

		MainAction action = new MainAction();

		logger.info(MessageFactory.getMessage(
				"sunfarm.login.xiaonei.ConsoleStrap.m1", Config.getInstance()
						.getSepTimeStr()));
		loginCallback.login();

		Context ctx = Config.getInstance().getContext();
		ctx.loginCallback = loginCallback;

		// A failing store step is logged, and startup goes on to the friend list.
		if (ctx.isRunning()) {
			try {
				StoreAction storeAction = new StoreAction();
				storeAction.execute();
			} catch (Exception e) {
				logger.error(MessageFactory.getMessage("sunfarm.farm.StoreAction.m2"), e);
			}
		}

		// break leaves the loop on the first successful load; each failure waits 10 seconds, and
		// clearing the running flag also ends the retries.
		while (ctx.isRunning()) {
			try {
				ListFriendAction listFriendAction = new ListFriendAction();
				listFriendAction.execute();
				break;
			} catch (Exception e) {
				try {
					logger.info(MessageFactory
							.getMessage("sunfarm.login.xiaonei.ConsoleStrap.m2"));
					Thread.sleep(10 * 1000);
				} catch (Exception e2) {
				}
			}
		}

		FarmMonitor monitor = null;
		if (ctx.isRunning()) {
			monitor = new FarmMonitor();
			monitor.start();
		}
		while (ctx.isRunning()) {
			// 3 业务循环
			action.execute();

			if (ctx.isRunning()) {
				// 4 sleep
				try {
					int sep = Config.getInstance().getSepTime();
					logger.info(MessageFactory.getMessage(
							"sunfarm.login.xiaonei.ConsoleStrap.m3", sep));
					// The configured gap is in minutes: 5 gives 5 * 60 * 1000 = 300000 ms.
					Thread.sleep(sep * 60 * 1000);
				} catch (Exception e) {
				}
			}
		}
		// 5 结束
		if (null != monitor) {
			try {
				monitor.join();
			} catch (Exception e) {
			}
		}
		// The running flag is set back to true once the monitor thread has been joined.
		ctx.setRunning(true);
		logger.info(MessageFactory
				.getMessage("sunfarm.login.xiaonei.ConsoleStrap.m4"));
	}

}
