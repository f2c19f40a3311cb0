/*
 * Command-line entry point that runs the farm bot for one account. It checks the version and loads
 * configuration from the file named in the first argument or from a default file. It then logs in
 * through WuYaoFarmLoginCallback and registers that callback on the shared Context. After that it
 * fetches store and friend data and starts a FarmMonitor thread. The main loop runs MainAction and
 * sleeps the configured number of minutes until the context stops running, then waits for the
 * monitor to finish.
 */
package com.quanorix.wuyao.sunfarm;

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

/**
 * main
 * 
 */
public class ConsoleStrap {
    /**
     * logger
     */
    private static final Logger logger = LoggerFactory
            .getLogger(ConsoleStrap.class);

    /**
     * @param args
     */
    public static void main(String[] args) throws Exception {
        /************ 版本检测 ******************/
        new VersionCheckAction().execute();
        // With no arguments, the default config file is parsed with an extra site tag. Otherwise
        // the given path goes through the one-argument parse.
        if ((null == args) || (args.length <= 0)) {
            ConfigParser.parse("conf/51user.ini", "51");
        } else {
            ConfigParser.parse(args[0]);
        }

        Thread.currentThread().setName(
                MessageFactory.getMessage("sunfarm.wuyao.thread.name",
                        Config.getInstance().getEmail(),
                        Config.getInstance().getWebsite()));
        final MainAction mainAction = new MainAction();
        logger.info(MessageFactory.getMessage(
                "sunfarm.login.wuyao.ConsoleStrap.m1",
                Config.getInstance().getSepTimeStr()));

        // login
        final WuYaoFarmLoginCallback callback = new WuYaoFarmLoginCallback();
        callback.login();
        final Context context = Config.getInstance().getContext();
        // The callback is stored on the context after the first login so that code holding the
        // context can trigger a fresh login later.
        context.loginCallback = callback;

        // 获得剩余的菜地
        if (context.isRunning()) {
            try {
                // A store failure is logged and skipped. The friend list below is handled
                // differently: it is retried every ten seconds until it succeeds or the context
                // stops.
                new StoreAction().execute();
            } catch (Exception e) {
                logger.error(MessageFactory.getMessage("sunfarm.farm.StoreAction.m2"), e);
            }
        }

        // 获得全好友
        while (context.isRunning()) {
            try {
                new ListFriendAction().execute();
                break;
            } catch (Exception e) {
                try {
                    logger.info(MessageFactory
                            .getMessage("sunfarm.login.wuyao.ConsoleStrap.m2"));
                    Thread.sleep(10 * 1000);
                } catch (Exception e1) {
                    // don't handle
                }
            }
        }

        FarmMonitor monitor = null;
        if (context.isRunning()) {
            monitor = new FarmMonitor();
            monitor.start();
        }

        while (context.isRunning()) {
            mainAction.execute();
            if (context.isRunning()) {
                try {
                    // The interval is read on each pass and is in minutes, so a value of 5 sleeps
                    // 5*60*1000 = 300000 ms. An interrupt only ends the sleep early, and the loop
                    // then checks the running state again.
                    final int sep = Config.getInstance().getSepTime();
                    logger.info(MessageFactory.getMessage(
                            "sunfarm.login.wuyao.ConsoleStrap.m3", sep));
                    // 睡眠
                    Thread.sleep(sep * 60 * 1000);
                } catch (Exception e) {
                    // continue
                }
            }
        }
        // monitor is null only when the context had already stopped before the main loop, so there
        // is nothing to wait for.
        if (null != monitor) {
            try {
                monitor.join();
            } catch (Exception e) {
                // don't handle
            }
        }

        context.setRunning(true);
        logger.info(MessageFactory
                .getMessage("sunfarm.login.wuyao.ConsoleStrap.m4"));
    }
}
