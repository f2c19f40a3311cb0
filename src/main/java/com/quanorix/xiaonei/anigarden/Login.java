/*
 * Takes the passport cookies, opens the game's app page to find the game iframe address, and turns
 * that into a farm session stored on the shared Context. The iframe address is cut from the page
 * between two configured markers and retried up to maxTry times with a 2 second pause; the last
 * page that failed is saved to LOGIN_ERROR_PATH. The rewritten address is then fetched with the
 * app page as Referer, and its cookies must contain sessionid. The user id, session id and farm
 * cookies are written to the context, and any failure is rethrown inside one localized exception.
 */
package com.quanorix.xiaonei.anigarden;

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
 * 登录动物园
 */
public class Login {

	/**
	 * 伪装请求的URL地址
	 */
	public static final String LOGIN_URL = "http://apps.renren.com/dongwuleyuan/?origin=103";

	/**
	 * Counts page loads: with 3 the app page is fetched at most three times, with two pauses
	 * between them.
	 */
	private int maxTry = 3;

	private static final String LOGIN_ERROR_PATH = "conf/xn_ag.err.html";

	private final static Logger logger = LoggerFactory.getLogger(Login.class);

	/**
	 * 首先过滤过了一些脏数据
	 * 
	 */
	public Set<String> login(Set<String> inCookies) throws Exception {
		// 首先过滤过了一些脏数据
		Set<String> cookies = new HashSet<String>();
		for (String cookie : inCookies) {
			// Drops any cookie that contains =null; after its first character, for example
			// foo=null; path=/.
			if (StringUtils.indexOf(cookie, "=null;") > 0) {
				continue;
			}
			cookies.add(cookie);
		}
		Context context = Config.getInstance().getContext();
		try {
			logger.info(MessageFactory.getMessage("sunfarm.login.anigarden.Login.m1"));
			int countTry = 0;
			ProxySelectSocketHTMLPage page = null;
			while (true) {
				page = new ProxySelectSocketHTMLPage(Login.LOGIN_URL, null, cookies);
				page.go();
				// iframe 配置值包含起止标记，用 "(*)" 分隔
				String[] regexs = StringUtils.splitByWholeSeparator(
						Config.getInstance().getIframeValue(), "(*)");
				// substringBetween returns null when either marker is missing, and isBlank treats
				// that as a failed try; a config value without the (*) separator makes regexs[1]
				// throw, which the outer catch wraps.
				String iframeUrl = StringUtils
						.substringBetween(page.getContent(), regexs[0], regexs[1]);
				if (StringUtils.isBlank(iframeUrl)) {
					// With maxTry 3, tries one and two sleep and loop again, and a blank result on
					// try three saves the page and throws.
					++countTry;
					if (countTry < this.maxTry) {
						// 再次尝试一下
						try {
							Thread.sleep(2000);
						} catch (Exception ex) {
							// do nothing here
						}
						continue;
					} else {
						this.writeError(page.getContent());
						throw new Exception(MessageFactory.getMessage(
								"sunfarm.login.anigarden.Login.m5", new File(
										Login.LOGIN_ERROR_PATH).getAbsolutePath()));
					}
				}
				// 把 iframe 地址中的 "/?" 换成 "/embed_swf/?"
				iframeUrl = StringUtils.replaceOnce(iframeUrl, "/?", "/embed_swf/?");
				context.FARM_MAIN_URL = iframeUrl;
				context.apiUrl = "http://203.0.113.59/get_api/";
				break;
			}
			// This request carries no passport cookies, only the Referer header set below.
			page = new ProxySelectSocketHTMLPage(context.FARM_MAIN_URL, null, null);
			page.addRequestHeader("Referer", Login.LOGIN_URL);
			page.go();
			Set<String> farmCookies = page.getCookies();
			// The check runs on the set's text form, so sessionid appearing anywhere in any cookie
			// passes.
			if (farmCookies.toString().indexOf("sessionid") >= 0) {
				String s = null;
				String userId = null;
				for (String cInfo : cookies) {
					// The first passport cookie that starts with id= gives the user id up to its
					// first semicolon, so id=12345; path=/ gives 12345; if there is none, userId
					// stays null and is stored as null.
					if (cInfo.indexOf("id=") == 0) {
						userId = StringUtils.substringBetween(cInfo, "id=", ";");
						break;
					}
				}

				// #set sessionId #################################
				s = farmCookies.toString();
				context.setUserId(userId);
				// Cut from the set's text, for example [sessionid=abc; path=/] gives abc.
				context.setSessionId(StringUtils.substringBetween(s, "sessionid=", ";"));
				// #set farmCookies
				context.setFarmCookie(farmCookies);
				// #初始化
				Config.getInstance().setStartFarm(false);
				logger.info(MessageFactory.getMessage("sunfarm.login.anigarden.Login.m3"));
				return farmCookies;
			} else {
				// 未能成功读取到session!
				throw new Exception(MessageFactory.getMessage("sunfarm.login.anigarden.Login.m2"));
			}
		} catch (Exception ex) {
			// Every exception above, including the ones thrown in this method, is wrapped here
			// with the original kept as the cause.
			throw new Exception(MessageFactory.getMessage("sunfarm.login.anigarden.Login.m4"), ex);
		}
	}

	/**
	 * Write and close errors are swallowed, so the caller still throws its own exception whether
	 * or not the file was saved.
	 */
	protected void writeError(final String content) {
		File conf = new File(Login.LOGIN_ERROR_PATH);
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(conf), "UTF-8"));
			writer.write(content);
		} catch (Exception ex) {
			// do nothing
		} finally {
			try {
				if (null != writer) {
					writer.close();
				}
			} catch (IOException ex) {
				// do nothing
			}
		}
	}
}
