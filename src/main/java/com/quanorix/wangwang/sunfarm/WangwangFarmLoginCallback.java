/*
 * Obtains a logged-in session in two stages. First it gets a set of login cookies, preferring ones
 * cached in a per-email file under conf and otherwise logging in with the configured email and
 * password and caching the result. Then it hands those cookies to a Login instance. Each stage
 * retries every five seconds while the shared context reports running. If the second stage fails
 * with cached cookies, the cache file is deleted and the whole login starts over, so fresh
 * credentials are used.
 */
package com.quanorix.wangwang.sunfarm;

import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.wangwang.WangWangLogin;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.LoginCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 旺旺的 login 回调有关的实现
 */
public class WangwangFarmLoginCallback implements LoginCallback {
    /**
     * logger
     */
    private static final Logger logger = LoggerFactory
            .getLogger(WangwangFarmLoginCallback.class);

    /**
     * (non-Javadoc)
     * 
     * @see com.quanorix.xiaonei.sunfarm.LoginCallback#login()
     */
    public void login() {
        final String loginCNPrefix = WangWangLogin.getLoginCNPrefix();
        final Login login = new Login();
        Set<String> cookieSet = null;
        final Config config = Config.getInstance();
        final Context context = config.getContext();
        // Records whether the cookies came from the cache file. Only then can a second-stage
        // failure be put down to stale cookies and lead to a fresh login.
        boolean cached = false;
        while (context.isRunning()) {
            try {
                cookieSet = this.loadWangwangCookies();
                cached = null != cookieSet;
                if (null == cookieSet) {
                    cookieSet = (new WangWangLogin()).login(config.getEmail(),
                            config.getPassword());
                    // Caches the fresh cookies so the next start can skip the password login.
                    // Write errors are swallowed inside writeWangwangCookies, so a failed write
                    // does not interrupt the login here.
                    this.writeWangwangCookies(cookieSet);
                }
                break;
            } catch (Exception e) {
                logger.error(MessageFactory.getMessage(
                        "sunfarm.login.wangwang.LoginCallback.m1",
                        loginCNPrefix), e);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    // ignore
                }
            }
        }
        while (context.isRunning()) {
            try {
                login.login(cookieSet);
                break;
            } catch (Exception e) {
                logger.error(MessageFactory.getMessage(
                        "sunfarm.login.wangwang.LoginCallback.m2"), e);
                if (cached) {
                    // the cached session has expired: drop it and log in afresh
                    new File("conf/wangwang_" + config.getEmail() + ".data").delete();
                    // Recursing restarts from stage one. With the file gone, loadWangwangCookies
                    // returns null, so the password login runs and cached becomes false. A second
                    // failure then retries in place, which limits the recursion to one level.
                    this.login();
                    return;
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    // ignore
                }
            }
        }
    }

    /**
     * 文件缓存
     * 
     * @param cookieSet
     */
    protected void writeWangwangCookies(Set<String> cookieSet) {
        // The file name embeds the configured email, so each account has its own cache.
        // loadWangwangCookies and the deletion in login build the same path.
        final File sessionFile = new File("conf/wangwang_"
                + Config.getInstance().getEmail() + ".data");
        PrintWriter writer = null;
        try {
            // Writes one cookie per line in GBK, the same encoding loadWangwangCookies reads with.
            writer = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(sessionFile), "GBK"));
            for (String cookie : cookieSet) {
                writer.println(cookie);
            }
        } catch (Exception e) {
            // don't handle
        } finally {
            if (null != writer) {
                writer.close();
            }
        }
    }

    /**
     * 加载缓存的 cookie
     * 
     * @return
     */
    protected Set<String> loadWangwangCookies() {
        final File sessionFile = new File("conf/wangwang_"
                + Config.getInstance().getEmail() + ".data");
        // A missing file, an empty file or any read error all yield null, which login treats as no
        // cache.
        if (!sessionFile.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(sessionFile), "GBK"));
            // A HashSet drops duplicate lines and does not keep the file's order.
            final Set<String> cookieSet = new HashSet<String>();
            String line = null;
            while ((line = reader.readLine()) != null) {
                cookieSet.add(line);
            }
            if (cookieSet.isEmpty()) {
                return null;
            } else {
                return cookieSet;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

}
