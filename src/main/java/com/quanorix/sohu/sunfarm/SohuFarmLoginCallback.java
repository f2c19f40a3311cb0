/*
 * Performs the login for the shared context in two retried stages: SohuLogin turns the configured
 * email and password into a cookie set, and then Login.login receives those cookies. Each stage
 * logs a failure, waits five seconds and tries again, stopping only when the context stops
 * running.
 */
package com.quanorix.sohu.sunfarm;

import com.quanorix.sohu.SohuLogin;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.LoginCallback;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SohuFarmLoginCallback implements LoginCallback {
    private static final Logger logger = LoggerFactory
            .getLogger(SohuFarmLoginCallback.class);

    @Override
    public void login() {
        Login login = new Login();
        // Stays null if the context stops before the first stage succeeds; in that case the second
        // loop checks the same flag and normally does not run.
        Set<String> cookies = null;
        Config config = Config.getInstance();
        Context context = config.getContext();
        while (context.isRunning()) {
            try {
                SohuLogin sohuLogin = new SohuLogin();
                cookies = sohuLogin.login(config.getEmail(), config
                        .getPassword());
                break;
            } catch (Exception e) {
                logger.error(MessageFactory
                        .getMessage("sunfarm.login.sohu.LoginCallback.m1"), e);
            }
            try {
                // Pause between attempts; an interruption only shortens it.
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {

            }
        }
        while (context.isRunning()) {
            try {
                login.login(cookies);
                break;
            } catch (Exception e) {
                logger.error(MessageFactory
                        .getMessage("sunfarm.login.sohu.LoginCallback.m2"), e);
            }
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {

            }
        }
    }

}
