/*
 * Performs the password login against the site's passport endpoint and returns the cookies it
 * sets. The form body is built from POST_TEMPLATE with the URL-encoded email, password and target
 * URL, and it is sent without following redirects. Success is recognised only when the Location
 * header equals LOGIN_OK_URL. Any other response becomes an exception whose message comes from an
 * alert text in the page or, failing that, from a saved copy of the page.
 */
package com.quanorix.wuyao;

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
 * 登录
 * 
 */
public class WuYaoLogin {
    /**
     * 登陆ACTION
     */
    public static final String LOGIN_ACTION_URL = "http://passport.51.com/login.5p";
    /**
     * 登录 referer url
     */
    public static final String LOGIN_REFERER_URL = "http://apps.51.com/farm";
    /**
     * 模板
     */
    public static final String POST_TEMPLATE = "c=1&passport_51_user={0}&passport_51_password={1}&gourl={2}&submit.x=28&submit.y=25";
    /**
     * 跳转页面
     */
    public static final String LOGIN_OK_URL = "http://apps.51.com/farm";
    /**
     * 用户 ID 标记
     */
    public static final String URSER_ID_MARK = "userid";
    /**
     * 错误内容
     */
    public static final Pattern ERROR_PATTERN = Pattern
            .compile("alert\\(\"([^\"]+)");
    /**
     * logger
     */
    private static final Logger logger = LoggerFactory
            .getLogger(WuYaoLogin.class);

    /**
     * 登录
     * 
     * @param email
     * @param passw
     * @return
     * @throws Exception
     */
    public Set<String> login(String email, String passw) throws Exception {
        logger.info(MessageFactory.getMessage("sunfarm.login.wuyao.WuYaoLogin.m1"));

        String encodedEmail = URLEncoder.encode(email, "UTF-8");
        String encodedPassw = URLEncoder.encode(passw, "UTF-8");
        String goUrl = URLEncoder.encode(LOGIN_OK_URL, "UTF-8");

        // MessageFormat fills {0}, {1} and {2} in order. The encoded strings hold no apostrophe or
        // brace, because URLEncoder escapes them, so MessageFormat's quoting rules leave them
        // unchanged.
        String postCode = MessageFormat.format(POST_TEMPLATE, encodedEmail,
                encodedPassw, goUrl);

        final ProxySelectSocketHTMLPage page = new ProxySelectSocketHTMLPage(
                LOGIN_ACTION_URL, postCode, null);
        // Redirects are turned off so the redirect response itself, with its Location header, is
        // what gets inspected.
        page.setRedirect(false);
        page.addRequestHeader("Referer", LOGIN_REFERER_URL);
        page.go();
        String location = page.getHeader("Location");
        String error = null;
        // Tries the lower-case header name when the capitalised one finds nothing.
        if (null == location) {
            location = page.getHeader("location");
        }
        if (LOGIN_OK_URL.equals(location)) {
            logger.info(MessageFactory.getMessage("sunfarm.login.wuyao.WuYaoLogin.m2"));
            return page.getCookies();
        } else if (null == page.getContent()) {
            error = page.toString();
        } else {
            // ERROR_PATTERN captures the text after alert(" up to the next double quote, so
            // alert("bad password") yields bad password.
            final Matcher matcher = ERROR_PATTERN.matcher(page.getContent());
            // 提取错误信息
            if (matcher.find()) {
                // 密码不写入错误信息
                error = MessageFactory.getMessage(
                        "sunfarm.login.wuyao.WuYaoLogin.m3",
                        matcher.group(1), email, "******");
            } else {
                // When no message can be found, the whole page is saved to a fixed file that is
                // overwritten each time, and the error points to its absolute path.
                final File file = new File("conf/51.com_err.txt");
                BufferedWriter writer = null;
                try {
                    writer = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(file), "GBK"));
                    writer.write(page.getContent());
                } finally {
                    if (null != writer) {
                        try {
                            writer.close();
                        } catch (Exception e) {
                            // don't handle
                        }
                    }
                }
                error = MessageFactory.getMessage(
                        "sunfarm.login.wuyao.WuYaoLogin.m4",
                        file.getAbsolutePath());
            }
        }
        // Every non-success branch ends here, so the method either returns cookies or throws.
        throw new Exception(MessageFactory.getMessage(
                "sunfarm.login.wuyao.WuYaoLogin.m5", error));
    }
}
