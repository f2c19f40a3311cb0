/*
 * Turns site cookies into a farm session. login() drops cookies whose value is null, fetches the
 * app page up to maxTry times until the configured iframe markers enclose a farm address, rewrites
 * that address to its embed form and requests it with a fixed sessionid cookie. When the response
 * cookies contain a session id, the user id, session id, farm cookies, farm URL and API URL are
 * written to the shared Context; any failure is rethrown wrapped in one message. writeError saves
 * the last unusable page so it can be inspected.
 */
package com.quanorix.kaixin.sunfarm;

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

public class Login {
    public static final String LOGIN_URL = "http://apps.kaixin.com/muchang/?origin=103&_mm_id=21";
    /**
     * Page fetches allowed before login gives up; with 3, the page is fetched at most three times
     * with two-second pauses between.
     */
    private int maxTry = 3;
    private static final String LOGIN_ERROR_PATH = "conf/kxsunfarm.err.html";
    private static final Logger logger = LoggerFactory.getLogger(Login.class);

    public Set<String> login(Set<String> cookies) throws Exception {
        Set<String> newCookies = new HashSet<String>();
        for (String cc : cookies) {
            // Skips cookies whose value part is the text null, such as "x=null; Path=/", so they
            // are not sent with the page requests.
            if (StringUtils.indexOf(cc, "=null;") > 0) {
                continue;
            }

            newCookies.add(cc);
        }

        Context ctx = Config.getInstance().getContext();
        try {
            ProxySelectSocketHTMLPage page;
            String content, content2;
            logger.info(MessageFactory
                    .getMessage("sunfarm.login.kaixin.Login.m1"));

            String str = null;
            // No loop bound: the loop ends only by the break on a found address or by the throw on
            // the last allowed attempt.
            for (int i = 0;; i++) {

                page = new ProxySelectSocketHTMLPage(LOGIN_URL, null, newCookies);
                page.go();

                content = page.getContent();
                // The configured iframe value holds a start and end marker joined by "(*)"; for
                // example src="(*)" splits into src=" and a single quote character.
                String[] fixes = StringUtils.splitByWholeSeparator(Config
                        .getInstance().getIframeValue(), "(*)");

                content2 = StringUtils.substringBetween(content, fixes[0], fixes[1]);
                if (!StringUtils.isBlank(content2)) {
                    break;
                } else {
                    // With maxTry 3, attempts i = 0 and 1 sleep and retry, and i = 2 saves the
                    // page and throws.
                    if (i + 1 < this.maxTry) {
                        try {
                            Thread.sleep(2 * 1000);
                        } catch (Exception e) {
                        }
                    } else {
                        writeError(page.getContent());
                        throw new Exception(MessageFactory.getMessage(

                                "sunfarm.login.kaixin.Login.m2",
                                new File(LOGIN_ERROR_PATH).getAbsolutePath()));
                    }
                }
            }

            // 获取农场页面地址
            str = StringUtils.replaceOnce(content2, "/?", "/embed_swf/?");

            // Set before the session request, so these context fields stay changed even if that
            // request fails.
            ctx.FARM_MAIN_URL = str;
            ctx.apiUrl = Context.KAIXIN_FARMAPI;

            Set<String> cookies2 = new HashSet<String>();
            cookies2
                    .add("sessionid=4e59f3802761a4802479e3bc9db03841; Path=/; domain=.kaixin.com; expires=Wed, 30-Nov-2001 01:01:01 GMT");

            page = new ProxySelectSocketHTMLPage(str, null, cookies2);
            // The app page is sent as Referer for the farm page request.
            page.addRequestHeader("Referer", LOGIN_URL);
            page.go();

            // Replaced by the cookies the farm page returned; success is judged only on these.
            cookies2 = page.getCookies();

            // Success is a substring check on the set's string form, so any cookie text containing
            // sessionid passes.
            if (cookies2.toString().indexOf("sessionid") >= 0) {

                String uidVal = null;
                for (String c : newCookies) {
                    // Takes the first cookie that starts with "id=" and reads its value up to the
                    // first semicolon, e.g. "id=12345; Path=/" gives 12345; if none matches, the
                    // user id is set to null.
                    if (c.indexOf("id=") == 0) {
                        uidVal = StringUtils.substringBetween(c, "id=", ";");
                        break;
                    }
                }

                // 登录成功
                ctx.setUserId(uidVal);
                // The session id is the text after the first "sessionid=" up to the next semicolon
                // in the joined cookie string.
                ctx.setSessionId(StringUtils.substringBetween(cookies2
                        .toString(), "sessionid=", ";"));
                ctx.setFarmCookie(cookies2);

                logger.info(MessageFactory
                        .getMessage("sunfarm.login.kaixin.Login.m3"));
                return cookies2;
            }

            // Reached when the farm response sets no session cookie.
            throw new Exception(MessageFactory
                    .getMessage("sunfarm.login.kaixin.Login.m4"));

        } catch (Exception e) {
            // Also catches the exceptions thrown above, so every failure reaches the caller as
            // this one wrapped message.
            throw new Exception(MessageFactory.getMessage(
                    "sunfarm.login.kaixin.Login.m5", e));
        }

    }

    /**
     * Writes the page as UTF-8 to the error file, replacing any earlier copy; write failures are
     * ignored.
     */
    protected void writeError(String content) {
        File file = new File(LOGIN_ERROR_PATH);

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file), "UTF-8"));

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
