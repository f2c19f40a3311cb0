/*
 * Base for every game request: execute fills the post template and sends it to context.apiUrl,
 * making up to maxTry attempts. It hands the parsed JSON reply to the subclass's process. Requests
 * are serialized on context.LOCK_OBJECT and each is preceded by a random pause. A JSON reply also
 * corrects the clock offset and refreshes the player's level, experience and gold. An expired
 * session triggers loginCallback and a retry with a rebuilt body. The shared post parameter map is
 * cleared after processing, so callers must fill it just before execute.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.crawl.util.ProxySelectSocketHTMLPage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

import net.sf.ezmorph.bean.MorphDynaBean;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象Action,实现了Action初步工作
 * 
 *
 */
public abstract class AbstractAction implements Action {

	/**
	 * Form template with ${...} placeholders; a blank template makes execute return without
	 * sending.
	 */
	protected String post;

	/**
	 * Attempts per execute; a relogin also uses up one attempt.
	 */
	protected int maxTry = 3;

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void execute() throws Exception {
		// post is blank,do nothing
		if (StringUtils.isBlank(post)) {
			logger.warn("post is blank, do nothing!");
			return;
		}
		int count = 0;
		Exception ex = null;
		MorphDynaBean ret = null;
		String newPost = null;
		Context context = Config.getInstance().getContext();
		// Formatting, sending and retrying run under the shared lock so only one request is in
		// flight; process runs after the lock is released.
		synchronized (context.LOCK_OBJECT) {
			newPost = formatPost();// 格式化POST
			if (logger.isDebugEnabled()) {
				logger.debug(newPost);
			}
			while (count < maxTry) {
				try {
					int sleepTime = Config.getInstance().getActionSepTime();
					if (sleepTime > 0) {
						// The pause is drawn from 0 to getActionSepTime()-1 ms, e.g. 0 to 1999 for
						// 2000, and a draw of 0 skips sleeping.
						sleepTime = ACTION_TIME_RANDOM.nextInt(sleepTime);
						if (sleepTime > 0) {
							try {
								Thread.sleep(sleepTime);
							} catch (Exception ex2) {

							}
						}
					}
					ProxySelectSocketHTMLPage xp = new ProxySelectSocketHTMLPage(context.apiUrl, newPost,
							context.getFarmCookie());
					xp.addRequestHeader("Referer", "http");
					xp.addRequestHeader("Cookie", "sessionid=" + context.getSessionId());
					xp.go();
					if (logger.isDebugEnabled()) {
						logger.debug(xp.getContent());
					}
					boolean reLogin = false;
					try {
						// A non-JSON reply is retried unless it contains the login-timeout text;
						// on the wangwang site an "Unhandled Exception" page also counts as
						// expired, but only if the last relogin was over an hour ago.
						ret = JsonUtils.jsToJava(xp.getContent());
					} catch (Exception ex3) {
						// check relogin
						if (StringUtils.indexOf(xp.getContent(), "登陆超时") >= 0) {
							reLogin = true;
						} else {
							if ("wangwang".equals(Config.getInstance().getWebsite())) {
								if (StringUtils.indexOf(xp.getContent(), "Unhandled Exception") >= 0) {
									if (System.currentTimeMillis() - context.reloginTime > 3600 * 1000) {// 如果发现与上次登录时间相隔3600秒则进行重新登录操作
										reLogin = true;
									} else {
										throw ex3;
									}
								} else {
									throw ex3;
								}
							} else {
								throw ex3;
							}
						}
					}
					// fix server and client time offset
					long serverTime = 0;
					// A null parse result without relogin ends the loop with no error, and
					// doResultIsNull is called later instead of process.
					if (null == ret) {
						if (!reLogin) {
							ex = null;
							break;
						}
					} else {
						double serverNow = JsonUtils.getDoubleValue(ret, "server_now");
						// server_now is scaled by 1000 to milliseconds, e.g. 1.5 becomes 1500;
						// return_code 100 with server_now 0 is taken as an expired session rather
						// than a clock reading.
						serverTime = (long) (serverNow * 1000.0);
						if (JsonUtils.getIntValue(ret, "return_code") == 100 && serverNow == 0.0) {
							reLogin = true;
						} else {
							context.fixTimeOffset(serverTime);
						}
					}
					if (reLogin) {
						// relogin
						context.reloginTime = System.currentTimeMillis();
						context.loginCallback.login();
						// The post is rebuilt with the new session id. The thrown exception counts
						// the relogin as one attempt, so a session that never comes back ends the
						// tries.
						newPost = formatPost();
						throw new Exception("ReLogin OK!");
					}
					// Only a successful attempt updates player stats and calls viewSource.
					parseLevel(ret);
					viewSource(xp.getContent());
					ex = null;
					break;
				} catch (Exception e) {
					ex = e;
					count++;
					logger.info("try:[" + newPost + "] " + count + " times!");
				}
			}
		}
		// An error is logged only after the last attempt fails.
		if (null != ex) {
			logger.error("POST ERROR:" + context.apiUrl + "?" + newPost, ex);
		}
		// process return bean
		if (null != ret) {
			process(ret);
		} else {
			doResultIsNull();
		}
		// Cleared after processing so parameters set for this action do not carry into the next
		// one.
		context.getPostParamMap().clear();
	}

	/**
	 * Hook given the raw reply text after a successful attempt; empty by default.
	 */
	public void viewSource(String content) {

	}

	/**
	 * Hook called instead of process when no JSON reply was obtained; empty by default.
	 */
	public void doResultIsNull() {

	}

	/**
	 * Copies the farm and ranch level and experience values, plus gold, into SELF, only while
	 * acting on the user's own farm. Each group is read on its own, so a missing group keeps the
	 * previous values. Gold is taken from data.gold, falling back to extra_info.gold.
	 */
	protected void parseLevel(Object ret) {
		if (null == ret)
			return;
		Context context = Config.getInstance().getContext();
		if (context.isCurrentSelf()) {
			try {
				// {"return_code":0,"extra_info":{"level":{"farm":20,"ranch":9},"experience":{"farm":71796.04000000001,"ranch":20199.550000000124},"next_level_need_experience":{"farm":174249.99999999997,"ranch":48599.999999999905}}
				try {
					int level = JsonUtils.getIntValue(ret, "extra_info.level.farm");
					context.SELF.setFarmLevel(level);
					double expField = JsonUtils.getDoubleValue(ret, "extra_info.experience.farm");
					context.SELF.setFarmExp(expField);
					expField = JsonUtils.getDoubleValue(ret, "extra_info.next_level_need_experience.farm");
					context.SELF.setNextFarmExp(expField);
				} catch (Exception ex) {

				}
				try {
					int level = JsonUtils.getIntValue(ret, "extra_info.level.ranch");
					context.SELF.setRanchLevel(level);
					double expField = JsonUtils.getDoubleValue(ret, "extra_info.experience.ranch");
					context.SELF.setRanchExp(expField);
					expField = JsonUtils.getDoubleValue(ret, "extra_info.next_level_need_experience.ranch");
					context.SELF.setNextRanchExp(expField);
				} catch (Exception ex) {

				}
			} catch (Exception ex) {

			}
			try {
				double money = JsonUtils.getDoubleValue(ret, "data.gold");
				context.SELF.setMoney(money);
			} catch (Exception ex) {
				try {
					double money = JsonUtils.getDoubleValue(ret, "extra_info.gold");
					context.SELF.setMoney(money);
				} catch (Exception ex2) {

				}
			}
		}
	}

	/**
	 * 格式化Post
	 * 
	 * @return
	 */
	public String formatPost() {
		String newPost = null;
		Context context = Config.getInstance().getContext();
		try {
			// self.id and friend.id come from the context; every other placeholder is filled
			// URL-encoded from the post parameter map, and placeholders with no entry stay as
			// written.
			newPost = StringUtils.replace(post, "${self.id}", URLEncoder.encode(context.getUserId(), "UTF-8"));
			newPost = StringUtils.replace(newPost, "${friend.id}", URLEncoder.encode(context.getCurrentUserId(),
					"UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			newPost = StringUtils.replace(post, "${self.id}", context.getUserId());
			newPost = StringUtils.replace(newPost, "${friend.id}", (context.getCurrentUserId()));
		}
		for (Map.Entry<String, String> entry : context.getPostParamMap().entrySet()) {
			String key = "${" + entry.getKey() + "}";
			try {
				if (newPost.indexOf(key) >= 0)
					newPost = StringUtils.replace(newPost, key, URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (Exception ex) {
				newPost = StringUtils.replace(newPost, key, entry.getValue());
			}
		}
		// The session id is appended unencoded after all substitutions, so it is current even when
		// the body is rebuilt after a relogin.
		newPost += "&sessionid=";
		newPost += context.getSessionId();
		return newPost;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	/**
	 * 处理返回的JSON数据,由子类进行实现
	 * 
	 * @param ret
	 * @throws Exception
	 */
	public abstract void process(MorphDynaBean ret) throws Exception;

	/**
	 * A fixed seed makes the pause sequence repeat identically on every run; it is shared by all
	 * action instances.
	 */
	private static Random ACTION_TIME_RANDOM = new Random(10010010);
}
