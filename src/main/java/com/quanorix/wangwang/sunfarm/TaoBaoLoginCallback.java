/*
 * Logs in through the container page and reaches the farm. It reads the hidden _tb_token_ from the
 * index page, posts the login form and checks that the landing URL is on the game host. It then
 * cuts the farm iframe URL out with configured markers and opens it to obtain a sessionid cookie.
 * On success the session id, page uid, cookies, API URL and farm URL go on the shared context; on
 * failure it waits five seconds and retries while the context is running.
 */
package com.quanorix.wangwang.sunfarm;

import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.wangwang.WangWangLogin;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.LoginCallback;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaoBaoLoginCallback implements LoginCallback {
	private static final Logger logger = LoggerFactory.getLogger(TaoBaoLoginCallback.class);
	private static String INDEX_URL="http://container.api.taobao.com/container?appkey=YOUR_APP_KEY&p_js=true&account_domain=0&asoIsForJianghu=YOUR_APP_KEY";
	/**
	 * Placeholders: {0} token, {1} the index URL used for both redirect fields, {2} login type,
	 * {3} fixed control version, {4} configured email as username, {5} password; every value is
	 * GBK URL-encoded.
	 */
	private static String POST_TEMPLATE="_tb_token_={0}&actionForStable=enable_post_user_action&action=Authenticator&TPL_redirect_url={1}&_oooo_={1}&event_submit_do_login=anything&abtest=&pstrong=&from=&yparam&loginType={2}&tid=tid&support=000001&CtrlVersion={3}&TPL_username={4}&TPL_password={5}";
	private static String LOGIN_ACTION_URL="http://member1.taobao.com/member/login.jhtml";
	
	
	@Override
	public void login() {
		 Config cfg=Config.getInstance();
		 Context ctx=cfg.getContext();
		 
		 // The loop ends only by returning on success or when the running flag is cleared; the
		 // flag is checked before each attempt.
		 while(ctx.isRunning()) {
			 logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.WangWangLogin.m1",WangWangLogin.getLoginCNPrefix()));

			 try {
				 /*
				  * 打开index页面
				  */
				ProxySelectSocketHTMLPage  page = new ProxySelectSocketHTMLPage(INDEX_URL, null, null);
				page.go();
				/*
				 * 提取_tb_token_
				 */
				String token=StringUtils.substringBetween(page.getContent(), "<input name='_tb_token_' type='hidden' value='", "'");
			    String postData=MessageFormat.format(POST_TEMPLATE,
						URLEncoder.encode(token, "GBK"), URLEncoder.encode(INDEX_URL, "GBK"), URLEncoder.encode(cfg.getTaobaoLoginType(),"GBK"),URLEncoder.encode("1,0,0,7","GBK"),URLEncoder.encode(cfg.getEmail(),"GBK"),URLEncoder.encode(cfg.getPassword(),"GBK"));
				page = new ProxySelectSocketHTMLPage(LOGIN_ACTION_URL, postData, page.getCookies());
				page.go();
				// Landing off the game host means login failed. The failure is logged here and a
				// bare Exception is thrown, so the catch below does not log it again.
				if(StringUtils.indexOf(page.getPageUrl(), "tf.rekoo.net")<0){
					logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.WangWangLogin.m5" ,WangWangLogin.getLoginCNPrefix(),""));
					throw new Exception();
				}
				logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.WangWangLogin.m2",WangWangLogin.getLoginCNPrefix()));
				
				// Unlike Login, the markers are split on the whole "(*)" string, so they may
				// contain those characters singly.
				String[] fixs=StringUtils.splitByWholeSeparator(cfg.getIframeValue(), "(*)");
				String farmMainUrl=StringUtils.substringBetween(page.getContent(), fixs[0], fixs[1]);
				logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.Login.m1"));
				page = new ProxySelectSocketHTMLPage(farmMainUrl, null, page.getCookies());
				page.go();
				Set<String> cookies=page.getCookies();
				String cookieStr=cookies.toString();
				if(StringUtils.indexOf(cookieStr, "sessionid=")<0){
					logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.Login.m4"));
					logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.Login.m2"));
					throw new Exception();
				}
			      String sessionId=StringUtils.substringBetween(cookieStr, "sessionid=", ";");
			      ctx.setSessionId(sessionId);
				  // The uid is the text after "&uid=" up to the next '&' in the farm page.
				  String uid=StringUtils.substringBetween(page.getContent(), "&uid=", "&");
			      ctx.setUserId(uid);
			      ctx.setFarmCookie(cookies);
			      ctx.apiUrl=Context.TAOBAO_FARMAPI;
			      ctx.FARM_MAIN_URL=farmMainUrl;

			      logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.Login.m3"));
			      return;
			} catch (Throwable e) {
				// the bare Exception() above follows its own log lines; anything else is logged here
				if(StringUtils.isNotBlank(e.getMessage()) || e.getClass() != Exception.class)
					logger.error(MessageFactory.getMessage("sunfarm.login.wangwang.LoginCallback.m2"), e);
				// Every failure, Errors included since Throwable is caught, waits 5 seconds before
				// the next attempt.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ignore) {

				}

			}
		}
		 
	}

}
