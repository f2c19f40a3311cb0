/*
 * Turns the site cookies into a farm session in a single attempt: it fetches the app canvas page,
 * cuts the farm address out between the configured iframe markers, rewrites it to its embed form
 * and requests it with a fixed sessionid cookie. If the response sets a session cookie, the
 * session id, farm cookies, user id and API URL go into the shared Context and the cookies are
 * returned; otherwise an exception is thrown, after saving the page when no address was found.
 */
package com.quanorix.myspacecn.sunfarm;

import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录MySpace阳光农场
 */
public class Login {
	public static final String LOGIN_URL = "http://opapps.myspace.cn/canvas.php?appid=102242";
	private static final String LOGIN_ERROR_PATH = "conf/myspacecnsunfarm.err.html";
	private static final Logger logger = LoggerFactory.getLogger(Login.class);

	/**
	 * 登录
	 * 
	 */
	public Set<String> login(Set<String> cookies) throws Exception {
		Context ctx = Config.getInstance().getContext();

		logger
				.info(MessageFactory
						.getMessage("sunfarm.login.myspacecn.Login.m1"));
		ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(
				LOGIN_URL, null, cookies);
		page.go();

		String content = page.getContent();
		String[] fixes = StringUtils.splitByWholeSeparator(Config.getInstance()
				.getIframeValue(), "(*)");
		// The markers come from the config value split on "(*)"; fixes[1] exists only if the value
		// contains that separator.
		String content2 = StringUtils.substringBetween(content, fixes[0], fixes[1]);

		// No retry here; a blank result fails at once and the caller's loop repeats the whole
		// login.
		if(StringUtils.isBlank(content2)) {
			writeError(page.getContent());
			throw new Exception(MessageFactory.getMessage("sunfarm.login.myspacecn.Login.m2",
					new File(LOGIN_ERROR_PATH).getAbsolutePath()));
		}
		// 获取农场页面地址
		String str = StringUtils.replaceOnce(content2, "?", "/embed_swf/?");

		// Stored before the session request, so it remains set even when that request fails.
		ctx.FARM_MAIN_URL = str;

		Set<String> cookies2 = new HashSet<String>();
		cookies2
				.add("sessionid=4e59f3802761a4802479e3bc9db03841; Path=/; domain=.rekoo.com; expires=Wed, 30-Nov-2001 01:01:01 GMT");

		page = new ProxySelectSocketHTMLPage(str, null, cookies2);
		page.addRequestHeader("Referer", LOGIN_URL);
		page.go();

		cookies2 = page.getCookies();

		// Success is a substring test on the cookie set's string form.
		if (cookies2.toString().indexOf("sessionid") >= 0) {
			// 登录成功
			ctx.setSessionId(StringUtils.substringBetween(
					cookies2.toString(), "sessionid=", ";"));

			ctx.setFarmCookie(cookies2);

			// The user id is read from the farm address as the text between "sig_user=" and the
			// next ampersand, e.g. ...sig_user=777&... gives 777; it is null if either marker is
			// missing.
			ctx.setUserId(StringUtils.substringBetween(str, "sig_user=", "&"));
		
			logger
					.info(MessageFactory
							.getMessage("sunfarm.login.myspacecn.Login.m3"));
			
			// The API URL is set only on success, after the other session values.
			ctx.apiUrl = Context.MYSPACECN_FARMAPI;
			
			return cookies2;
		}

		throw new Exception(MessageFactory
				.getMessage("sunfarm.login.myspacecn.Login.m4"));
	}

	/**
	 * Saves the page as GBK text to the error file, overwriting it; any write error is ignored.
	 */
	protected void writeError(String content) {
		File file = new File(LOGIN_ERROR_PATH);

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					file), "GBK"));
			
			writer.write(content);

		} catch (Exception ignore) {
		} finally {
			try {
				if (null != writer) {
					writer.close();
				}
			} catch (IOException ignore) {
			}
		}
	}
}
