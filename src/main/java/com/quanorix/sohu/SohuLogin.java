/*
 * Logs a user in through three HTTP requests made with ProxySelectSocketHTMLPage, each sending the
 * cookies of the one before: a visit to the referer page, the login request, then a fetch of the
 * home page. Success is judged by a marker element in that home page, and the caller gets the
 * cookie set from the login request.
 */
package com.quanorix.sohu;

import com.quanorix.crawl.util.MD5;
import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;
import com.quanorix.sunfarm.MessageFactory;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SohuLogin {
    public static final String LOGIN_REFERER_URL = "http://bai.sohu.com/index.jsp";

    /**
     * MessageFormat fills {0} with the URL-encoded email and {1} with the password after
     * MD5.MD5Encode; the other query values are sent unchanged.
     */
    public static final String LOGIN_ACTION_URL = "http://passport.sohu.com/sso/login.jsp?userid={0}&password={1}&appid=1062&persistentcookie=0&s=1250303799074&b=2&w=1280&pwdtype=1";

    public static final String LOGIN_OK_URL = "http://bai.sohu.com/home.do";

    public static final String URSER_ID_MARK = "userid";
    private static final Logger logger = LoggerFactory
            .getLogger(SohuLogin.class);

    public Set<String> login(String email, String pwd) throws Exception {
        logger.info(MessageFactory
                .getMessage("sunfarm.login.sohu.SohuLogin.m1"));
        pwd = MD5.MD5Encode(pwd);
        String userId = URLEncoder.encode(email, "UTF-8");
        String loginActionUrl = MessageFormat.format(LOGIN_ACTION_URL, userId,
                pwd);

        // Fetched first only so its cookies can go with the login request.
        ProxySelectSocketHTMLPage preLoginPage = new ProxySelectSocketHTMLPage(
                LOGIN_REFERER_URL, null, null);
        preLoginPage.go();

        ProxySelectSocketHTMLPage actionPage = new ProxySelectSocketHTMLPage(
                loginActionUrl, null, preLoginPage.getCookies());
        actionPage.addRequestHeader("Referer", LOGIN_REFERER_URL);
        actionPage.go();

        ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(
                LOGIN_OK_URL, null, actionPage.getCookies());
        page.addRequestHeader("Referer", LOGIN_REFERER_URL);
        page.go();

        // indexOf returns -1 when the marker is absent, so the check fails and an exception is
        // thrown; the cookies returned come from actionPage, not from this check page.
        if (StringUtils
                .indexOf(page.getContent(), "<strong id=\"imMyName\">") > 0) {
            logger.info(MessageFactory
                    .getMessage("sunfarm.login.sohu.SohuLogin.m2"));
            return actionPage.getCookies();
        } else {
            throw new Exception(MessageFactory
                    .getMessage("sunfarm.login.sohu.SohuLogin.m3"));
        }
    }
}
