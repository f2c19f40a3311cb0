/*
 * Logs a user into the site's passport service with an email and password and returns the session
 * cookies on success. login first fetches the referer home page without following redirects to
 * collect starting cookies. It then posts the URL-encoded form with those cookies, follows
 * redirects, and counts the login as successful only if the final address equals LOGIN_OK_URL. On
 * failure it takes the site's error text from the page, or saves the whole page to disk when none
 * is found, and throws a localized exception.
 */
package com.quanorix.xiaonei;

import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;
import com.quanorix.sunfarm.MessageFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XiaoNeiLogin {
	/**
	 * 登录的Action地址
	 */
	public static final String LOGIN_ACTION_URL = "http://passport.renren.com/PLogin.do";

	/**
	 * 请求的Refer地址
	 */
	public static final String LOGIN_REFERER_URL = "http://www.renren.com/SysHome.do";

	/**
	 * 提交的表单格式
	 */
	public static final String POST_TEMPLATE = "email={0}&password={1}&origURL={2}&domain=renren.com";

	/**
	 * 登录成功的跳转地址
	 */
	public static final String LOGIN_OK_URL = "http://home.renren.com/Home.do";

	/**
	 * 在cookies信息，userId对应的Key
	 */
	public static final String URSER_ID_MARK = "userid";

	/**
	 * 登录失败，信息模式
	 */
	public static final Pattern ERROR_PATTERN = Pattern.compile("<div class=\"errors_div\"><p>([^<]+)");

	private final static Logger logger = LoggerFactory.getLogger(XiaoNeiLogin.class);

	public Set<String> login(final String email, final String password) throws Exception {
		logger.info(MessageFactory.getMessage("sunfarm.login.xiaonei.XiaoNeiLogin.m1"));
		// 进入首页
		ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(
				XiaoNeiLogin.LOGIN_REFERER_URL, null, null);
		// Redirects are not followed for this first request; only the cookies it collects are
		// used, passed into the login request below.
		page.setRedirect(false);
		page.go();
		String _email, _password, _origURL, postData;
		// Each field is URL-encoded as UTF-8 so characters such as & or = cannot break the form
		// layout; for example a password a&b is sent as a%26b.
		_email = URLEncoder.encode(email, "UTF-8");
		_password = URLEncoder.encode(password, "UTF-8");
		_origURL = URLEncoder.encode(XiaoNeiLogin.LOGIN_REFERER_URL, "UTF-8");
		// URL encoding turns quotes and braces into %-escapes, so none reach MessageFormat, which
		// would otherwise read a single quote as a quoting character.
		postData = MessageFormat.format(XiaoNeiLogin.POST_TEMPLATE, _email, _password,
				_origURL);
		page = new ProxySelectSocketHTMLPage(XiaoNeiLogin.LOGIN_ACTION_URL, postData, page
				.getCookies());
		// Redirects are followed here so the final page address shows where the site sent the user
		// after the post.
		page.setRedirect(true);
		page.addRequestHeader("Referer", XiaoNeiLogin.LOGIN_REFERER_URL);
		// 现在开始登录
		page.go();
		String jumpURL = page.getPageUrl();
		if (null == jumpURL) {
			// 对于登录失败到再次跳转到登录界面的情况做了一下特殊处理
			jumpURL = page.getHeader("Location");
		}
		// Only an exact match counts as success; any other target, including a return to the login
		// page, is treated as failure.
		if (XiaoNeiLogin.LOGIN_OK_URL.equals(jumpURL)) {
			logger.info(MessageFactory.getMessage("sunfarm.login.xiaonei.XiaoNeiLogin.m2"));
			// 成功登录
			return page.getCookies();
		} else {
			String err = null;
			if (null == page.getContent()) {
				err = page.getContent();
			} else {
				// The captured group is the text inside the first paragraph of the error div, up
				// to the next tag.
				Matcher matcher = XiaoNeiLogin.ERROR_PATTERN.matcher(page.getContent());
				if (matcher.find()) {
					err = MessageFactory.getMessage("sunfarm.login.xiaonei.XiaoNeiLogin.m3",
							matcher.group(1), email, "******");
				} else {
					// 没有找到错误信息，把页面内容保存下来
					File conf = new File("conf/xiaonei_err.html");
					BufferedWriter writer = null;
					try {
						writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(conf),
								"UTF-8"));
						writer.write(page.getContent());
					} finally {
						try {
							if (null != writer) {
								writer.close();
							}
						} catch (Exception exx) {
							// do nothing
						}
					}
					err = MessageFactory.getMessage("sunfarm.login.xiaonei.XiaoNeiLogin.m4", conf
							.getAbsolutePath());
				}
			}
			// Every failure path ends here, with err wrapped in one localized message.
			throw new Exception(MessageFactory.getMessage("sunfarm.login.xiaonei.XiaoNeiLogin.m5", err));
		}
	}
}
