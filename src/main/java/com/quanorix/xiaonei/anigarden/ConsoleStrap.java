/*
 * Console entry point that runs the zoo automation until the shared context stops running. It
 * checks the version, then loads configuration from the given path or from a default ini file and
 * section, and names the thread. It logs in through the callback and stores the callback on the
 * context. While still running it performs one store step, retries the friend listing every 10
 * seconds until it succeeds, and starts a monitor thread. It then repeats the main action with a
 * configured pause in minutes and finally waits for the monitor thread to end.
 */
package com.quanorix.xiaonei.anigarden;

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

	private final static Logger logger = LoggerFactory.getLogger(ConsoleStrap.class);

	public static void main(final String[] args) throws Exception {
		// 首先做版本检测
		new VersionCheckAction().execute();
		if (null != args && args.length > 0) {
			ConfigParser.parse(args[0]);
		} else {
			// 使用默认配置文件
			ConfigParser.parse("conf/xnaguser.ini", "xn_ag");
		}
		// 指定线程名字
		Thread.currentThread().setName(
				MessageFactory.getMessage("sunfarm.anigarden.thread.name",
						Config.getInstance().getEmail(), Config.getInstance().getWebsite()));
		XiaoNeiGardenLoginCallback loginCallback = new XiaoNeiGardenLoginCallback();
		MainAction mainAction = new MainAction();
		logger.info(MessageFactory.getMessage(
				"sunfarm.login.anigarden.ConsoleStrap.m1", Config.getInstance().getSepTimeStr()));
		loginCallback.login();
		final Context context = Config.getInstance().getContext();
		// Stored on the shared context so code that reads the context later can reach the same
		// callback.
		context.loginCallback = loginCallback;
		// 为shop角色
		if (context.isRunning()) {
			try {
				// A failed store step is only logged; the program carries on to the friend
				// listing.
				new StoreAction().execute();
			} catch (Exception exx) {
				logger.error(MessageFactory.getMessage("sunfarm.farm.StoreAction.m2"), exx);
			}
		}
		// Ends on the first successful listing or when the context stops running; each failure
		// waits 10 seconds before the next try.
		while (context.isRunning()) {
			try {
				new ListFriendAction().execute();
				break;
			} catch (Exception exx) {
				try {
					logger.info(MessageFactory.getMessage("sunfarm.login.anigarden.ConsoleStrap.m2"));
					Thread.sleep(10 * 1000);
				} catch (Exception exxx) {
					// do nothing
				}
			}
		}
		FarmMonitor harvestThread = null;
		if (context.isRunning()) {
			// Started only while still running, so harvestThread stays null otherwise and the join
			// below is skipped.
			harvestThread = new FarmMonitor();
			harvestThread.start();
		}
		while (context.isRunning()) {
			mainAction.execute();
			if (context.isRunning()) {
				try {
					int sepTime = Config.getInstance().getSepTime();
					logger.info(MessageFactory.getMessage(
							"sunfarm.login.anigarden.ConsoleStrap.m3", sepTime));
					// sepTime is in minutes; for example 5 gives 5*60*1000 = 300000 ms, and the
					// int product stays in range up to 35791 minutes.
					Thread.sleep(sepTime * 60 * 1000);
				} catch (Exception exx) {
					// do nothing
				}
			}
		}
		// 如果这里为非空，那么等待这个线程最后工作之后再最好地进行结束
		if (null != harvestThread) {
			try {
				harvestThread.join();
			} catch (Exception ex) {
				// do nothing
			}
		}
		context.setRunning(true);
		logger.info(MessageFactory.getMessage("sunfarm.login.anigarden.ConsoleStrap.m4"));
	}
}
