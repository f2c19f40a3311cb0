/*
 * Logs in to the site with the configured email and password, then to the farm with the returned
 * cookies, retrying each stage every five seconds while the shared context stays running. Errors
 * are logged and never thrown, so login() returns either after both stages succeed or after the
 * run has been stopped.
 */
package com.quanorix.myspacecn.sunfarm;

import com.quanorix.myspacecn.MySpaceCNLogin;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.LoginCallback;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySpaceCNFarmLoginCallback implements LoginCallback {
	private static final Logger logger = LoggerFactory.getLogger(MySpaceCNFarmLoginCallback.class);

	public void login() {

		Login login = new Login();
		Config config = Config.getInstance();
		Context context = config.getContext();
		Set<String> cookies = null;

		// 首先登录MySpace
		while (context.isRunning()) {
			try {
				MySpaceCNLogin mySpaceLogin = new MySpaceCNLogin();
				// A successful site login replaces the null cookies, and the same set feeds every
				// farm login attempt.
				cookies = mySpaceLogin.login(config.getEmail(), config.getPassword());
				break;
			} catch (Exception e) {
				logger
						.error(MessageFactory
								.getMessage("sunfarm.login.myspacecn.LoginCallback.m1"),
								e);
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException ignore) {

				}
			}
		}
		// 再登录阳光农场
		while (context.isRunning()) {
			try {
				// The return value is ignored; the farm login stores its results on the shared
				// context.
				login.login(cookies);
				break;
			} catch (Exception e) {
				logger
						.error(MessageFactory
								.getMessage("sunfarm.login.myspacecn.LoginCallback.m2"),
								e);
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException ignore) {

				}
			}
		}
	}
}
