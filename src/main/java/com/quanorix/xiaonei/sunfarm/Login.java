/*
 * Logs into the game with the site's cookies. It drops cookies whose value is null, then fetches
 * the app page up to maxTry times until the configured iframe markers give the game URL. It
 * rewrites that URL to the game's main address, requests it with the app page as Referer, and
 * needs a sessionid cookie in the reply. It then stores the URL, API URL, user id, session id and
 * farm cookies in the Context and returns the farm cookies.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;
import com.quanorix.sunfarm.MessageFactory;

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
 * 
 * 实现校内游戏登录
 * 
 */
public class Login {
	
	/**
	 * 游戏应用页面的地址, 从中取出游戏的iframe地址
	 */
	public static final String LOGIN_URL = "http://apps.renren.com/muchang/?origin=103&_hua=77";
	
	/**
	 * 最大尝试次数
	 */
	private int maxTry = 3;
	
	/**
	 * 登录文件保存的路径
	 */
	public static final String LOGIN_INFO_PATH = "conf/xnlogin.data";
	
	/**
	 * 登入错误的路径
	 */
	private static final String LOGIN_ERROR_PATH = "conf/xnsunfarm.err.html";
	
	/**
	 * logger记录器
	 */
	private static final Logger logger = LoggerFactory.getLogger(Login.class);
	
	/**
	 * 先用给定的cookies获取游戏应用页面, 从中取出游戏地址, 再访问游戏地址获取农场的cookie
	 */
	public Set<String> login(Set<String> initCookies) throws Exception {
		Set<String> cookies = new HashSet<String>();
		for(String cookie : initCookies) {
			// Drops cookies such as name=null; whose value is null; a match at position 0 is kept.
			if(StringUtils.indexOf(cookie, "=null;") > 0) { 
				continue;
			}
			cookies.add(cookie);
		}
		Context ctx = Config.getInstance().getContext();
		try {
			logger.info(MessageFactory.getMessage("sunfarm.login.xiaonei.Login.m1"));
			int i = 0;
			String url = null;
			while(true) {
				ProxySelectSocketHTMLPage userAccPage = new ProxySelectSocketHTMLPage(LOGIN_URL, null, cookies);
				userAccPage.go();
				/**
				 * 配置里的iframe值用(*)分成前后两个标记, 取出两个标记之间的字符串作为游戏地址
				 */
				String[] iframeValue = StringUtils.splitByWholeSeparator(Config.getInstance().getIframeValue(), "(*)");
				// substringBetween gives null when a marker is not found, and isBlank treats that
				// as a failed attempt.
				url = StringUtils.substringBetween(userAccPage.getContent(), iframeValue[0], iframeValue[1]);
				if(!StringUtils.isBlank(url)) {
					break;
				}
				// With maxTry 3, attempts 1 and 2 wait 2 seconds before retrying. A third failure
				// writes the page to LOGIN_ERROR_PATH and throws.
				if(++i < this.maxTry) {
					try {
						Thread.sleep(2000l);
					} catch(Exception ignored ) {
					}
				} else {
					writeError(userAccPage.getContent());
					throw new Exception(MessageFactory.getMessage("sunfarm.login.xiaonei.Login.m5", new File(LOGIN_ERROR_PATH).getAbsolutePath()));
				}
			}
			
			/**
			 * 把地址中的 ?origin=103& 替换为 embed_swf/? 得到游戏的主地址
			 */
			url = StringUtils.replaceOnce(url, "?origin=103&", "embed_swf/?");
			ctx.FARM_MAIN_URL = url;
			ctx.apiUrl = Context.XIAONEI_FARMAPI;
			ProxySelectSocketHTMLPage userAccPage2  = new ProxySelectSocketHTMLPage(url, null, null);
			
			//需要在报文头里设置referer为应用页面地址
			userAccPage2.addRequestHeader("Referer", LOGIN_URL);
			userAccPage2.go();
			Set<String> farmCookies = userAccPage2.getCookies();
			// The check runs on the text of the whole cookie set, not on a single cookie.
			if(farmCookies.toString().indexOf("sessionid") < 0) {
				throw new Exception(MessageFactory.getMessage("sunfarm.login.xiaonei.Login.m2"));
			}
			String userId = null;
			for (String cook : cookies) {
				// Only a cookie that begins with id= gives the user id; if none does, userId stays
				// null.
				if(cook.indexOf("id=") == 0) {
					userId = StringUtils.substringBetween(cook, "id=", ";");
					break;
				}
			}
			ctx.setUserId(userId);
			// Taken from the set's text, so [sessionid=abc; path=/] gives abc.
			ctx.setSessionId(StringUtils.substringBetween(farmCookies.toString(), "sessionid=", ";"));
			ctx.setFarmCookie(farmCookies);
			logger.info(MessageFactory.getMessage("sunfarm.login.xiaonei.Login.m3"));
			return farmCookies;
		} catch(Exception e) {
			// Every failure, including the messages thrown above, is wrapped in one login error
			// with the cause attached.
			throw new Exception(MessageFactory.getMessage("sunfarm.login.xiaonei.Login.m4"), e);
		}
	}

	/**
	 * Overwrites the error file with the page, and ignores any failure to write it.
	 */
	protected void writeError(String html) {
		File f = new File(LOGIN_ERROR_PATH);
		BufferedWriter w = null;
		try {
			w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
			w.write(html);
		} catch (Exception ignored) {
		} finally {
			try { if(null != w) w.close(); } catch (IOException ignored) {}
		}
	}
}
