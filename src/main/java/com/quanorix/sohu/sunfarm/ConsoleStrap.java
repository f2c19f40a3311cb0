/*
 * Starts the farm bot for one account: it checks for a newer version, loads the account
 * configuration and logs in, then works until the shared Context reports it is no longer running.
 * After one StoreAction, ListFriendAction is retried every ten seconds until it succeeds. A
 * FarmMonitor thread is then started, and MainAction runs repeatedly with a pause of the
 * configured number of minutes between rounds. Every stage checks context.isRunning(), so clearing
 * that flag elsewhere ends the loops and lets main wait for the monitor before it returns.
 */
package com.quanorix.sohu.sunfarm;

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
        // 检测版本是否升级。
        new VersionCheckAction().execute();

        if (null != args && args.length > 0) {
            ConfigParser.parse(args[0]);
        } else {
            // With no argument, the file conf/sohuuser.ini is parsed together with the extra value
            // "sohu"; a path that is given is parsed with the one-argument form.
            ConfigParser.parse("conf/sohuuser.ini", "sohu");
        }
        Thread.currentThread().setName(
                MessageFactory.getMessage("sunfarm.sohu.thread.name", Config
                        .getInstance().getEmail(), Config.getInstance()
                        .getWebsite()));
        MainAction action = new MainAction();
        logger.info(MessageFactory.getMessage(
                "sunfarm.login.sohu.ConsoleStrap.m1", Config.getInstance()
                        .getSepTimeStr()));

        SohuFarmLoginCallback loginCallback = new SohuFarmLoginCallback();
        loginCallback.login();
        Context context = Config.getInstance().getContext();
        // Stored on the shared context so that code holding only the Context can reach this login
        // callback.
        context.loginCallback = loginCallback;
        if (context.isRunning()) {
            try {
                new StoreAction().execute();
            } catch (Exception e) {
                logger.error(MessageFactory.getMessage("sunfarm.farm.StoreAction.m2"), e);
            }
        }

        while (context.isRunning()) {
            try {
                new ListFriendAction().execute();
                break;
            } catch (Exception e) {
                try {
                    logger.info(MessageFactory
                            .getMessage("sunfarm.login.sohu.ConsoleStrap.m2"));
                    // Waits 10 seconds (10 * 1000 ms) before the next attempt; if the sleep
                    // throws, the outer loop retries at once.
                    Thread.sleep(10 * 1000);
                } catch (Exception ee) {
                    continue;
                }
            }
        }

        FarmMonitor farmMonitor = null;
        if (context.isRunning()) {
            farmMonitor = new FarmMonitor();
            farmMonitor.start();
        }
        while (context.isRunning()) {
            action.execute();
            if (context.isRunning()) {
                try {
                    int sepTime = Config.getInstance().getSepTime();
                    logger
                            .info(MessageFactory
                                    .getMessage(
                                            "sunfarm.login.sohu.ConsoleStrap.m3",
                                            sepTime));
                    // Minutes are turned into milliseconds: a sepTime of 30 gives 30 * 60 * 1000 =
                    // 1,800,000 ms. An interrupted sleep is ignored and the next round starts.
                    Thread.sleep(sepTime * 60 * 1000);
                } catch (Exception e) {
                }
            }
        }
        // farmMonitor stays null when the context had stopped before the monitor could be started.
        if (null != farmMonitor) {
            try {
                farmMonitor.join();
            } catch (Exception e) {
            }
        }
        context.setRunning(true);
        logger.info(MessageFactory
                .getMessage("sunfarm.login.sohu.ConsoleStrap.m4"));
    }
}
