package com.quanorix.sohu.sunfarm;

import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;
import com.quanorix.sohu.SohuLogin;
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
 * 登录搜狐农场: 用搜狐的cookie打开农场应用页面, 取出游戏地址, 再从游戏页面取得农场的sessionid
 */
public class Login {
    public static final String LOGIN_URL = "http://bai.sohu.com/app/farm.do";

    private int maxTry = 3;

    private static final String LOGIN_ERROR_PATH = "conf/sohusunfarm.err.html";

    private static final Logger logger = LoggerFactory.getLogger(Login.class);

    public Set<String> login(Set<String> cookies) throws Exception {
        Set<String> siteCookies = new HashSet<String>();
        for (String cookie : cookies) {
            if (StringUtils.indexOf(cookie, "=null;") > 0) {
                continue;
            }
            siteCookies.add(cookie);
        }
        Context ctx = Config.getInstance().getContext();
        try {
            logger.info(MessageFactory.getMessage("sunfarm.login.sohu.Login.m1"));
            String farmUrl = null;
            for (int i = 0;; i++) {
                ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(LOGIN_URL, null, siteCookies);
                page.go();
                String[] n = StringUtils.splitByWholeSeparator(Config.getInstance().getIframeValue(), "(*)");
                farmUrl = StringUtils.substringBetween(page.getContent(), n[0], n[1]);
                if (!StringUtils.isBlank(farmUrl)) {
                    break;
                }
                if (i + 1 < this.maxTry) {
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (Exception e) {
                    }
                } else {
                    writeError(page.getContent());
                    throw new Exception(MessageFactory.getMessage("sunfarm.login.sohu.Login.m5",
                            new File(LOGIN_ERROR_PATH).getAbsolutePath()));
                }
            }
            // 获取农场页面地址
            farmUrl = StringUtils.replaceOnce(farmUrl, "/?", "/embed_swf/?");
            ctx.FARM_MAIN_URL = farmUrl;
            ctx.apiUrl = Context.SOHU_FARMAPI;

            ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(farmUrl, null, null);
            page.addRequestHeader("Referer", LOGIN_URL);
            page.go();
            Set<String> farmCookies = page.getCookies();
            if (farmCookies.toString().indexOf("sessionid") < 0) {
                throw new Exception(MessageFactory.getMessage("sunfarm.login.sohu.Login.m2"));
            }
            String userId = null;
            for (String c : siteCookies) {
                if (c.indexOf(SohuLogin.URSER_ID_MARK + "=") == 0) {
                    userId = StringUtils.substringBetween(c, SohuLogin.URSER_ID_MARK + "=", ";");
                    break;
                }
            }
            ctx.setUserId(userId);
            ctx.setSessionId(StringUtils.substringBetween(farmCookies.toString(), "sessionid=", ";"));
            ctx.setFarmCookie(farmCookies);
            logger.info(MessageFactory.getMessage("sunfarm.login.sohu.Login.m3"));
            return farmCookies;
        } catch (Exception e) {
            throw new Exception(MessageFactory.getMessage("sunfarm.login.sohu.Login.m4"), e);
        }
    }

    protected void writeError(String content) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(LOGIN_ERROR_PATH)), "UTF-8"));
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
