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
		MySpaceCNFarmLoginCallback loginCallback = new MySpaceCNFarmLoginCallback();
		loginCallback.login();
		Context context = Config.getInstance().getContext();
		context.loginCallback = loginCallback;

		if (context.isRunning()) {
			try {
				StoreAction sp = new StoreAction();
				sp.execute();
			} catch (Exception e) {
				logger.error(MessageFactory.getMessage("sunfarm.farm.StoreAction.m2"), e);
			}
		}

		// 生成好友列表
		while (context.isRunning()) {
			try {
				ListFriendAction listFriendAction = new ListFriendAction();

				listFriendAction.execute();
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

		FarmMonitor fmt = null;
		if (context.isRunning()) {
			fmt = new FarmMonitor();
			fmt.start();
		}

		// 执行任务
		while (context.isRunning()) {
			action.execute();

			if (context.isRunning()) {
				// 休眠设置的时间
				try {
					int sepT = Config.getInstance().getSepTime();
					logger.info(MessageFactory
							.getMessage(
									"sunfarm.login.myspacecn.ConsoleStrap.m3", sepT));

					Thread.sleep(sepT * 60 * 1000);

				} catch (Exception ignore) {

				}
			}
		}

		if (null != fmt) {
			try {
				fmt.join();
			} catch (Exception ignore) {
			}
		}

		context.setRunning(true);
		logger.info(MessageFactory
				.getMessage("sunfarm.login.myspacecn.ConsoleStrap.m4"));

	}
}
