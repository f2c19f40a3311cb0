package com.quanorix.xiaonei.sunfarm;

import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.XiaoNeiLogin;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XiaoNeiFarmLoginCallback implements LoginCallback {
	private static final Logger logger = LoggerFactory.getLogger(XiaoNeiFarmLoginCallback.class);

	@Override
	public void login() {
		Login login = new Login();
		Set<String> cookies = null;
		Config config = Config.getInstance();
		Context context = config.getContext();
		// Retries every 5 s until login succeeds or the context stops. If it stops first, cookies
		// stays null and the next loop does not run.
		while (context.isRunning()) {
			try {
				XiaoNeiLogin xl = new XiaoNeiLogin();
				cookies = xl.login(config.getEmail(), config.getPassword());
				break;
			} catch (Exception e) {
				logger.error(MessageFactory.getMessage("sunfarm.login.xiaonei.LoginCallback.m1"), e);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					// ignore
					continue;
				}
			}
		}
		// The second step needs the cookies from the first and retries the same way.
		while (context.isRunning()) {
			try {
				login.login(cookies);
				break;
			} catch (Exception e) {
				logger.error(MessageFactory.getMessage("sunfarm.login.xiaonei.LoginCallback.m2"), e);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					continue;
				}
			}
		}
	}
}
