/*
 * Logs into the site account in two requests: it loads the home page to read the hidden login
 * token from the form, then posts the URL-encoded token, email and password to the login handler
 * with the first page's cookies and with redirects followed. A response containing the user home
 * link counts as success and its cookies are returned; otherwise an exception is thrown with the
 * password masked.
 */
package com.quanorix.myspacecn;

import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;
import com.quanorix.sunfarm.MessageFactory;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySpaceCNLogin {
	private static final Logger logger = LoggerFactory
			.getLogger(MySpaceCNLogin.class);

	public static final String LOGIN_ACTION_URL = "http://loginv2.myspace.cn/modules/cnlogin/pages/login.ashx";
	/**
	 * Placeholders are filled in order: {0} token, {1} email, {2} password, each already
	 * URL-encoded.
	 */
	public static final String POST_TEMPLATE = "login={0}&emailAddr={1}&registPW={2}";
	public static final String LOGIN_REFERER_URL = "http://www.myspace.cn/";

	public MySpaceCNLogin() {

	}

	public Set<String> login(String username, String password) throws Exception {
		logger.info(MessageFactory
				.getMessage("sunfarm.login.myspacecn.MySpacecnLogin.m1"));

		ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(
				LOGIN_REFERER_URL, null, null);
		page.go();

		String token = null;
		if (null != page.getContent()) {
			// Captures the value attribute that directly precedes name="login", e.g. value="abc"
			// name="login" gives abc.
			Pattern p = Pattern.compile("value=\"([^\"]+)\"\\s+name=\"login\"");
			Matcher m = p.matcher(page.getContent());
			if (m.find()) {
				token = URLEncoder.encode(m.group(1), "UTF-8");
			}
		}

		// Without a token the post body cannot be built, so login stops here.
		if (null == token) {
			throw new Exception(MessageFactory
					.getMessage("sunfarm.login.myspacecn.MySpacecnLogin.m4"));
		}

		String user = URLEncoder.encode(username, "UTF-8");
		String pass = URLEncoder.encode(password, "UTF-8");

		String post = MessageFormat.format(POST_TEMPLATE, token, user, pass);

		page = new ProxySelectSocketHTMLPage(LOGIN_ACTION_URL, post, page
				.getCookies());
		page.addRequestHeader("Referer", LOGIN_REFERER_URL);
		// Redirects are followed so the content checked below is the page the login ends on.
		page.setRedirect(true);
		page.go();

		// indexOf > 0 requires the link to appear after the first character of the content.
		if (null != page.getContent()
				&& page.getContent().indexOf(
						"http://home.myspace.cn/index.cfm?fuseaction=user") > 0) {
			logger
					.info(MessageFactory
							.getMessage("sunfarm.login.myspacecn.MySpacecnLogin.m2"));
			return page.getCookies();
		}

		// 密码不写入异常信息
		throw new Exception(MessageFactory.getMessage(
				"sunfarm.login.myspacecn.MySpacecnLogin.m3", username, "******"));

	}
}
