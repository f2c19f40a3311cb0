/*
 * Implements the login callback for this site in two stages. First, a password login through
 * WuYaoLogin yields passport cookies. Then Login turns them into a farm session on the shared
 * Context. Each stage retries every five seconds while the context is running, and no cookies are
 * cached, so every call logs in with the password.
 */
package com.quanorix.wuyao.sunfarm;

import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.wuyao.WuYaoLogin;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.LoginCallback;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 51.com login 回调有关的实现
 */
public class WuYaoFarmLoginCallback implements LoginCallback {
    /**
     * logger
     */
    private static final Logger logger = LoggerFactory
            .getLogger(WuYaoFarmLoginCallback.class);

    /**
     * (non-Javadoc)
     * 
     * @see com.quanorix.xiaonei.sunfarm.LoginCallback#login()
     */
    public void login() {
        final Login login = new Login();
        Set<String> cookieSet = null;
        final Config config = Config.getInstance();
        final Context context = config.getContext();
        while (context.isRunning()) {
            try {
                cookieSet = (new WuYaoLogin()).login(config.getEmail(),
                        config.getPassword());
                break;
            } catch (Exception e) {
                logger.error(MessageFactory
                        .getMessage("sunfarm.login.wuyao.LoginCallback.m1"), e);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    // ignore
                }
            }
        }
        // A second-stage failure retries Login with the same passport cookies instead of repeating
        // the password login.
        while (context.isRunning()) {
            try {
                login.login(cookieSet);
                break;
            } catch (Exception e) {
                logger.error(MessageFactory
                        .getMessage("sunfarm.login.wuyao.LoginCallback.m2"), e);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    // ignore
                }
            }
        }
    }
}
