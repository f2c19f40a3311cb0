package com.quanorix.kaixin;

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

/**
 * Logs in with an email and password and returns the session cookies. Any result other than
 * landing exactly on LOGIN_OK_URL ends in an exception.
 */
public class KaiXinLogin {
	/** 登陆提交地址 */
	public static final String LOGIN_ACTION_URL = "http://passport.renren.com/PLogin.do";
	public static final String LOGIN_REFERER_URL = "http://www.kaixin.com/SysHome.do";

	/** 登陆POST参数模板 */
	public static final String POST_TEMPLATE = "email={0}&password={1}&origURL={2}&domain=kaixin.com";

	public static final String LOGIN_OK_URL = "http://home.kaixin.com/Home.do";

	public static final String URSER_ID_MARK = "userid";

	public static final Pattern ERROR_PATTERN = Pattern
			.compile("<div class=\"errors_div\"><p>([^<]+)");

	private static final Logger logger = LoggerFactory
			.getLogger(KaiXinLogin.class);

	public KaiXinLogin() {

	}

	/**
	 * 登陆
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return cookie
	 * @throws Exception
	 */
	public Set<String> login(String username, String password) throws Exception {
		logger.info(MessageFactory.getMessage("sunfarm.login.kaixin.KaiXinLogin.m1")); 

		// 先访问一下首页，取得登陆所需的cookie
		ProxySelectSocketHTMLPage getLoginHtmlPage = new ProxySelectSocketHTMLPage(
				LOGIN_REFERER_URL, null, null);
		getLoginHtmlPage.go();

		// Each field is URL-encoded as UTF-8 before MessageFormat fills {0} to {2}, so an '&' or
		// '=' in the password cannot split the form body.
		String postData = MessageFormat.format(POST_TEMPLATE, URLEncoder.encode(
				username, "UTF-8"), URLEncoder.encode(password, "UTF-8"),
				URLEncoder.encode(LOGIN_REFERER_URL, "UTF-8"));

		// 之前的页面，提取其中cookie，提交给链接使用
		ProxySelectSocketHTMLPage loginHtmlPage = new ProxySelectSocketHTMLPage(
				LOGIN_ACTION_URL, postData, getLoginHtmlPage.getCookies());

		// 启动自动转向
		loginHtmlPage.setRedirect(true);

		loginHtmlPage.addRequestHeader("Referer", LOGIN_REFERER_URL);

		// 登陆
		loginHtmlPage.go();

		// 登陆成功后跳转的页面
		String loginedPageUrl = loginHtmlPage.getPageUrl();

		// When the redirects leave no page URL, the Location header stands in as the landing
		// address.
		if (null == loginedPageUrl) {
			// 请求header中有可能有Location头，该头等于跳转后的地址
			loginedPageUrl = loginHtmlPage.getHeader("Location");
		}

		// 先判断是否登陆成功了
		if (LOGIN_OK_URL.equals(loginedPageUrl)) {
			// 登陆成功了，直接提取cookie
			logger.info(MessageFactory.getMessage("sunfarm.login.kaixin.KaiXinLogin.m2")); 

			return loginHtmlPage.getCookies();
		}

		String errMsg = null;

		if (null != loginHtmlPage.getContent()) {
			// 判断有没有错误信息
			Matcher matcher = ERROR_PATTERN.matcher(loginHtmlPage.getContent());
			// Only the first error block's text is used, and the password goes into the message as
			// a mask, never its real value.
			if (matcher.find()) {
				// 有错误信息
				errMsg = MessageFactory.getMessage("sunfarm.login.kaixin.KaiXinLogin.m4", matcher.group(1), username, "******"); 
			} else {
				// 没有错误信息，把页面内容写到文件中
				File errFile = new File("conf/kaixin_err.html");
				BufferedWriter out = null;

				// The raw page is saved so an unrecognised failure can be inspected. Each such
				// failure overwrites the same file.
				try {
					out = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(errFile), "UTF-8"));
					out.write(loginHtmlPage.getContent());
				} finally {
					if (null != out) {
						// Close errors are swallowed so they cannot replace the login exception
						// thrown below.
						try {
							out.close();
						} catch (Exception e) {

						}
					}
				}

				errMsg = MessageFactory.getMessage("sunfarm.login.kaixin.KaiXinLogin.m5", errFile.getAbsolutePath());
			}
		} else {
			// With no page body, a redirect to the registration URL gets its own message. Anything
			// else falls back to the page's toString.
			if ("http://reg.kaixin.com/linreg.do".equals(loginedPageUrl)) {
				// 跳转到reg.kaixin.com页面
				errMsg = MessageFactory.getMessage("sunfarm.login.kaixin.KaiXinLogin.m3"); 
			} else {
				errMsg = loginHtmlPage.toString();
			}
		}

		// 登陆不成功
		throw new Exception(MessageFactory.getMessage("sunfarm.login.kaixin.KaiXinLogin.m6", errMsg)); 
	}
}
