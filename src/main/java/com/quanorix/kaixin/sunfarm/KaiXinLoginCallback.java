/*
 * Logs in in two stages, each retried every five seconds while the shared context is running:
 * first the site account with the configured email and password, which yields a cookie set, then
 * the farm login, which is handed those cookies. Errors are logged rather than thrown, so login()
 * returns only after a stage loop ends by success or by the running flag being cleared.
 */
package com.quanorix.kaixin.sunfarm;

import com.quanorix.kaixin.KaiXinLogin;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.LoginCallback;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KaiXinLoginCallback implements LoginCallback {
    private static final Logger logger = LoggerFactory
            .getLogger(KaiXinLoginCallback.class);

    public void login() {

        Login login = new Login();

        // Filled by the first stage and passed unchanged to every farm login attempt.
        Set<String> cookies = null;

        Config config = Config.getInstance();
        Context context = config.getContext();

        // 首先登录开心网
        while (context.isRunning()) {
            try {
                KaiXinLogin kl = new KaiXinLogin();
                cookies = kl.login(config.getEmail(), config.getPassword());

                break;
            } catch (Exception e) {
                logger
                        .error(MessageFactory
                                .getMessage("sunfarm.login.kaixin.LoginCallback.m1"),
                                e);
                try {
                    // Pause before the next site login attempt; an interruption only shortens it.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException ignore) {

                }
            }
        }

        // 再登录开心阳光农场
        while (context.isRunning()) {
            try {
                // The returned cookies are not used here; Login.login writes the farm session onto
                // the shared context itself.
                login.login(cookies);
                break;
            } catch (Exception e) {
                logger
                        .error(MessageFactory
                                .getMessage("sunfarm.login.kaixin.LoginCallback.m2"),
                                e);
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException ignore) {

                }
            }
        }
    }
}
