/*
 * Follows a redirect chain from the mall page to the farm app. The index page's script redirect
 * URL is extracted, then requested without following redirects to get the gateway Location. The
 * gateway page's iframe URL is cut out with configured markers, and the iframe response's cookies
 * must include sessionid. Cookies from the first two requests accumulate in a name-keyed map via
 * mergeCookies, while the last two start from no cookies or one fixed cookie. On success the
 * session id, cookies, API URL and prefixed user id go on the shared context, and any failure is
 * rethrown under one message.
 */
package com.quanorix.wangwang.sunfarm;

import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.wangwang.WangWangLogin;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Login
{
  public static final String LOGIN_INDEX_URL = "http://mall.alisoft.com/apps/subsc/subscAutoForSubscBar.jspa?appId=YOUR_APP_ID&tracelog=bar_mysoft";

  /**
   * Start and end text around the script redirect target, as in location.href="...".
   */
  public static final String[] LOCATION_FIXES = { "location.href=\"", "\"" };
  private static final Logger logger = LoggerFactory.getLogger(Login.class);

  public Set<String> login(Set<String> cookies) throws Exception {
    try {
      logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.Login.m1"));
      Map<String,String> cookieMap = new HashMap<String,String>();
      mergeCookies(cookieMap, cookies);
      ProxySelectSocketHTMLPage page = null;

      // The caller's set goes out with this request; the merge just before already copied its
      // cookies into cookieMap.
      ProxySelectSocketHTMLPage re = new ProxySelectSocketHTMLPage(LOGIN_INDEX_URL, null, cookies);
      re.go();
      
      // mergeCookies clears and refills the set it is given, here the page's own cookie set, so
      // cookies then holds every name seen so far.
      cookies=mergeCookies(cookieMap, re.getCookies());
      
      String urlRedirect = StringUtils.substringBetween(re.getContent(), LOCATION_FIXES[0], LOCATION_FIXES[1]);
      
      page = new ProxySelectSocketHTMLPage(urlRedirect, null,cookies);
      page.setRedirect(false);
      page.go();
      
      cookies=mergeCookies(cookieMap, page.getCookies());
      
      String urlGateway = page.getHeader("Location");
      if (null == urlGateway) {
        urlGateway = page.getHeader("location");
      }
      urlGateway = StringUtils.replace(urlGateway, "?", "/?");
      
      page = new ProxySelectSocketHTMLPage(urlGateway, null, null);
      page.addRequestHeader("Referer", urlRedirect);
      page.go();

      String [] fixs=StringUtils.split(Config.getInstance().getIframeValue(),"(*)");
      String urlIFrame = StringUtils.substringBetween(page.getContent(), fixs[0], fixs[1]);

      Set<String> cookieset=new HashSet<String>();
      // The iframe request carries only this fixed sessionid cookie, whose expiry has already
      // passed; the session id stored later is read from the response cookies.
      cookieset.add("sessionid=4e59f3802761a4802479e3bc9db03841; Path=/; domain=.aliapp.com; expires=Wed, 30-Nov-2001 01:01:01 GMT");
      page = new ProxySelectSocketHTMLPage(urlIFrame, null, cookieset);
      page.addRequestHeader("Referer", urlGateway);
      page.go();
      
      cookies=page.getCookies();
     
     Context ctx=Config.getInstance().getContext();
     
      String rawCookies=cookies.toString();
      // The check searches the set's toString for "sessionid". The value taken is the text between
      // "sessionid=" and the next ';', which is null when no ';' follows.
      if(StringUtils.indexOf(rawCookies, "sessionid")<0){
          throw new Exception(MessageFactory.getMessage("sunfarm.login.wangwang.Login.m2"));
      }
      String sessionId=StringUtils.substringBetween(cookies.toString(), "sessionid=", ";");
      ctx.setSessionId(sessionId);
      ctx.setFarmCookie(cookies);

      logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.Login.m3"));
      ctx.apiUrl=Context.WANGWANG_FARMAPI;
      
      String loginStr=WangWangLogin.getLoginPrefix();
      // User id is account prefix plus configured email, the same form WangWangLogin stores.
      ctx.setUserId(loginStr+Config.getInstance().getEmail());

      return cookies;
    } catch (Exception e) {
      throw new Exception(MessageFactory.getMessage("sunfarm.login.wangwang.Login.m4"), e);
    }
  }

  /**
   * Puts each name=value string into the map, so later values replace earlier ones per name, then
   * rebuilds newCookies from the whole map. E.g. map {a=1} plus {"a=2","b=3"} yields
   * {"a=2","b=3"}. The given set is changed in place, except the shared empty set, which cannot be
   * cleared and is swapped for a new HashSet.
   */
  protected Set<String> mergeCookies(Map<String, String> cookies, Set<String> newCookies)
  {
    for (String str : newCookies) {
      cookies.put(StringUtils.substringBefore(str, "="), StringUtils.substringAfter(str, "="));
    }

    if (newCookies == Collections.<String>emptySet()) {
      newCookies = new HashSet<String>();
    }
    newCookies.clear();
    for (Map.Entry<String, String> entry : cookies.entrySet()) {
      newCookies.add(entry.getKey() + "=" + entry.getValue());
    }
    return newCookies;
  }
}
