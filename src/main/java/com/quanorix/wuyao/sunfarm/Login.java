/*
 * Turns passport cookies into a farm session. It drops cookies whose value is the literal null. It
 * then fetches the farm entry page until an iframe URL can be cut out with the configured marker
 * pair, making up to three attempts two seconds apart. That URL is rewritten to its embed form and
 * requested with a session cookie. When the response sets sessionid, the user ID, session ID, farm
 * cookies, main URL and API URL are stored on the shared Context and the cookies are returned. Any
 * failure is rethrown wrapped in one generic message.
 */
package com.quanorix.wuyao.sunfarm;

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
 * 登录
 * 
 */
public class Login {
    /**
     * 访问第一步
     */
    public static final String LOGIN_URL = "http://apps.51.com/farm";
    /**
     * 重试
     */
    private int maxTry = 3;
    /**
     * 登录失败页面的保存路径
     */
    private static final String LOGIN_ERROR_PATH = "conf/51sunfarm.err.html";
    /**
     * logger
     */
    private static final Logger logger = LoggerFactory.getLogger(Login.class);

    /**
     * 登录
     * 
     * @param loginCookies
     * @return
     * @throws Exception
     */
    public Set<String> login(Set<String> loginCookies) throws Exception {
        final Set<String> cookieSet = new HashSet<String>();
        // The test requires indexOf to be greater than zero, so a cookie that begins with =null;
        // is kept.
        for (String cookie : loginCookies) {
            // PASSPORT_TA_SesId=null;
            if (StringUtils.indexOf(cookie, "=null;") > 0) {
                continue;
            }
            cookieSet.add(cookie);
        }
        final Context context = Config.getInstance().getContext();
        try {
            // 首先请求一次
            logger.info(MessageFactory
                    .getMessage("sunfarm.login.wuyao.Login.m1"));
            int countTry = 0;
            String farmurl = null;
            while (true) {
                final ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(
                        LOGIN_URL, null, cookieSet);
                page.go();
                // getIframeValue holds the start and end markers joined by (*). For example,
                // src="(*)" splits into src=" and ", and the text between the first such pair in
                // the page is taken as the farm URL. A value without (*) has no second element,
                // and the resulting exception is wrapped by the outer catch.
                farmurl = StringUtils.substringBetween(page.getContent(),
                        StringUtils.splitByWholeSeparator(Config.getInstance()
                                .getIframeValue(), "(*)")[0],
                        StringUtils.splitByWholeSeparator(Config.getInstance()
                                .getIframeValue(), "(*)")[1]);
                if (!StringUtils.isBlank(farmurl)) {
                    // 获得主页
                    break;
                } else {
                    countTry++;
                    // With maxTry at 3, the first and second blank results sleep and retry, and
                    // the third saves the page and fails.
                    if (countTry < maxTry) {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            // don't handle
                        }
                        continue;
                    }
                    writeError(page.getContent());
                    throw new Exception(
                            MessageFactory.getMessage(
                                    "sunfarm.login.wuyao.Login.m2",
                                    new File(LOGIN_ERROR_PATH)
                                            .getAbsolutePath()));
                }
            }

            // Only the first /? is replaced; for example, host/?a=1 becomes host/embed_swf/?a=1.
            farmurl = StringUtils.replaceOnce(farmurl, "/?", "/embed_swf/?");
            context.FARM_MAIN_URL = farmurl;
            final Set<String> farmCookieSet = new HashSet<String>();
            // This is the only cookie sent with the embed request. A sessionid among the response
            // cookies is what marks success below.
            farmCookieSet
                    .add("sessionid=SESSION_ID_PLACEHOLDER; Path=/; domain=.51.com; expires=Wed, 30-Nov-2001 01:01:01 GMT");
            final ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(
                    farmurl, null, farmCookieSet);
            page.addRequestHeader("Referer", Login.LOGIN_URL);
            page.go();
            final Set<String> cookies = page.getCookies();

            // The check is a substring test on the set's string form, so any cookie text
            // containing sessionid counts.
            if (cookies.toString().indexOf("sessionid") >= 0) {
                // The user ID is the text between the first two %7C markers (an encoded |) in the
                // first passport cookie that has one. HashSet order decides which cookie that is,
                // and if none qualifies the user ID is left unset.
                for (String cookie : cookieSet) {
                    if (cookie.indexOf("%7C") >= 0) {
                        String userId = StringUtils.substringBetween(cookie,
                                "%7C", "%7C");
                        context.setUserId(userId);
                        break;
                    }
                }

                // Takes the value up to the first semicolon after the first sessionid=; for
                // example, sessionid=abc; Path=/ gives abc.
                String sessionId = StringUtils.substringBetween(cookies
                        .toString(), "sessionid=", ";");
                context.setSessionId(sessionId);
                context.setFarmCookie(cookies);
                logger.info(MessageFactory
                        .getMessage("sunfarm.login.wuyao.Login.m3"));

                context.apiUrl = Context.WUYAO_FARMAPI;

                return cookies;
            } else {
                throw new Exception(
                        MessageFactory
                                .getMessage("sunfarm.login.wuyao.Login.m4"));
            }
        } catch (Exception e) {
            // This catch also wraps the exceptions thrown above, so callers see the generic
            // message with the specific one as its cause.
            throw new Exception(MessageFactory.getMessage(
                    "sunfarm.login.wuyao.Login.m5"), e);
        }
    }

    /**
     * Overwrites LOGIN_ERROR_PATH with the page in GBK. Write errors are ignored, so the caller
     * still goes on to throw its own exception.
     */
    protected void writeError(String content) {
        final File file = new File(LOGIN_ERROR_PATH);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file), "GBK"));
            writer.write(content);
        } catch (Exception e) {
            // don't handle
        } finally {
            try {
                if (null != writer) {
                    writer.close();
                }
            } catch (IOException e) {
                // don't handle
            }
        }
    }
}
