/*
 * Implements LoginCallback as a login in two stages, each retried every 5 seconds for as long as
 * the shared context is running. The first stage gets passport cookies from XiaoNeiLogin using the
 * configured credentials. The second passes those cookies to Login, which sets up the game session
 * on the context.
 */
package com.quanorix.xiaonei.anigarden;

import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.XiaoNeiLogin;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.LoginCallback;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XiaoNeiGardenLoginCallback  implements LoginCallback {
	
	private final static Logger logger = LoggerFactory.getLogger(XiaoNeiGardenLoginCallback.class);
	
	@Override
	public void login() {
		Login login = new Login();
		Set<String> xnCookies = null;
		Config config = Config.getInstance();
		final Context context = config.getContext();
		// If the context stops, either loop ends and login returns without an error, leaving the
		// session unset.
		while(context.isRunning()) {
			try {
				XiaoNeiLogin xiaoneiLogin = new XiaoNeiLogin();
				xnCookies = xiaoneiLogin.login(config.getEmail(), config.getPassword());
				break;
			} catch(Exception ex) {
				logger.error(MessageFactory.getMessage("sunfarm.login.anigarden.LoginCallback.m1"), ex);
				try {
					// 休眠5秒
					Thread.sleep(5000);
				} catch(InterruptedException inter) {
					//do nothing here
				}
			}
		}
		// Each retry reuses the same passport cookies; the passport login is not repeated when
		// this stage fails.
		while (context.isRunning()) {
			try {
				login.login(xnCookies);
				break;
			} catch (Exception ex) {
				logger.error(MessageFactory.getMessage("sunfarm.login.anigarden.LoginCallback.m2"), ex);
			}
			try {
				// 休眠5秒
				Thread.sleep(5000);
			} catch (InterruptedException inter) {
				// do nothing
			}
		}
	}

}
