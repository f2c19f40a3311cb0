/*
 * Fetches the friend list, turns each entry with state 0 into a User, stores the map in the
 * Context and caches it in conf/<website>_<email>_friends.txt. If parsing fails or the result is
 * null, the cached file is used instead. On both paths the appointed users are cut to known friend
 * ids minus the user's own id, and SELF is taken from the map. checkDoSelf may then shrink the
 * list to SELF alone.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

import org.apache.commons.lang.StringUtils;

public class ListFriendAction extends AbstractAction {
	
	public ListFriendAction() {
		this.post = "rekoo_killer=${self.id}&method=user.get_friends";
	}

	@Override
	public void execute() throws Exception {
		logger.info(MessageFactory.getMessage("sunfarm.farm.ListFriendAction.m1"));
		super.execute();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void process(MorphDynaBean result) throws Exception {
		try {
			// Any exception in this block, including a missing data list, switches to the cached
			// file.
			List list = JsonUtils.getListValue(result, "data");
			logger.info(MessageFactory.getMessage("sunfarm.farm.ListFriendAction.m2", list.size()));
			Map<String, User> friendMap = new HashMap<String, User>();
			for(Object obj : list) {
				// A missing name becomes an empty string, so saving never writes null.
				String userName = StringUtils.defaultString(JsonUtils.getStringValue(obj, "name"));
				String userId = (String) JsonUtils.getValue(obj, "uid");
				int state = 0;
				try { state = JsonUtils.getIntValue(obj, "state"); } catch(Exception e) {}
				// Entries with a nonzero state are logged and left out of the map.
				if(state != 0) {
					logger.info(MessageFactory.getMessage("sunfarm.farm.ListFriendAction.m3", userName, userId));
					continue;
				}
				int farmLevel = 0;
				int ranchLevel = 0;
				try { farmLevel = JsonUtils.getIntValue(obj, "level.farm"); } catch(Exception e) {}
				try { ranchLevel = JsonUtils.getIntValue(obj, "level.ranch"); } catch(Exception e) {}
				User user = new User();
				user.setId(userId);
				user.setName(userName);
				user.setFarmLevel(farmLevel);
				user.setRanchLevel(ranchLevel);
				friendMap.put(userId, user);
			}
			Context ctx = Config.getInstance().getContext();
			// SELF is null when the user's own id is not among the returned friends.
			ctx.SELF = friendMap.get(ctx.getUserId());
			Config.getInstance().getAppointUserList().retainAll(friendMap.keySet());
			Config.getInstance().getAppointUserList().remove(ctx.getUserId());
			ctx.setFriendList(friendMap);
			// This saves the full map before checkDoSelf runs, so the file keeps every friend even
			// when the list is later shrunk.
			saveFriendList();
			logger.info(MessageFactory.getMessage("sunfarm.farm.ListFriendAction.m4", ctx.getFriendList().size()));
		} catch (Exception e) {
			Map<String, User> friendMap = loadFriendList();
			if(null == friendMap) {
				throw new Exception(MessageFactory.getMessage("sunfarm.farm.ListFriendAction.m5"));
			} else {
				Config.getInstance().getAppointUserList().retainAll(friendMap.keySet());
				Context ctx = Config.getInstance().getContext();
				Config.getInstance().getAppointUserList().remove(ctx.getUserId());
				ctx.setFriendList(friendMap);
				ctx.SELF = friendMap.get(ctx.getUserId());
				logger.info(MessageFactory.getMessage("sunfarm.farm.ListFriendAction.m6", ctx.getFriendList().size()));
			}
		} finally {
			// Runs after the fallback too, even when no cached file exists and an exception is
			// thrown.
			checkDoSelf();
		}
	}

	@Override
	public void doResultIsNull() {
		Map<String, User> friendMap = loadFriendList();
		if(null == friendMap) {
			logger.info(MessageFactory.getMessage("sunfarm.farm.ListFriendAction.m5"));
		} else {
			Config.getInstance().getAppointUserList().retainAll(friendMap.keySet());
			Context ctx = Config.getInstance().getContext();
			Config.getInstance().getAppointUserList().remove(ctx.getUserId());
			ctx.setFriendList(friendMap);
			ctx.SELF = friendMap.get(ctx.getUserId());
			checkDoSelf();
			logger.info(MessageFactory.getMessage("sunfarm.farm.ListFriendAction.m6", ctx.getFriendList().size()));
		}
	}

	/**
	 * When no feature needs friends (help, steal, auto pest, auto scare), the list shrinks to the
	 * user's own entry. Without SELF the list is kept as it is.
	 */
	protected void checkDoSelf() {
		Config cfg = Config.getInstance();
		Context ctx = cfg.getContext();
		if(null != ctx.SELF && !ctx.getFriendList().isEmpty() && !cfg.isHelpFriend() && !cfg.isStealFriend()
				&& cfg.getAutoPestUserIdList().isEmpty() && cfg.getAutoScareUserIdList().isEmpty()) {
			ctx.getFriendList().clear();
			ctx.getFriendList().put(ctx.SELF.getId(), ctx.SELF);
			logger.info(MessageFactory.getMessage("sunfarm.farm.ListFriendAction.m7"));
		}
	}

	void saveFriendList() {
		// The file name must match the one in loadFriendList.
		File f = new File("conf", Config.getInstance().getWebsite() + "_" + Config.getInstance().getEmail() + "_friends.txt");
		BufferedWriter w = null;
		try {
			w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
			Map<String, User> userMap = Config.getInstance().getContext().getFriendList();
			for(Map.Entry<String, User> entry : userMap.entrySet()) {
				w.write(entry.getKey());
				w.write("=");
				// Each line reads id=name||$$farmLevel||$$ranchLevel, for example
				// 123=Ann||$$5||$$3.
				w.write(entry.getValue().getName());
				w.write("||$$");
				w.write(entry.getValue().getFarmLevel() + "");
				w.write("||$$");
				w.write(entry.getValue().getRanchLevel() + "");
				w.write("\r\n");
			}
			logger.info(MessageFactory.getMessage("sunfarm.farm.ListFriendAction.m8", f.getAbsolutePath()));
			logger.info(MessageFactory.getMessage("sunfarm.farm.ListFriendAction.m9"));
		} catch (IOException ignored) {
		} finally {
			if(null != w) {
				try {
					w.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
	
	/**
	 * Returns null when the file is absent or reading fails, and an empty map for a file with no
	 * valid lines.
	 */
	static Map<String, User> loadFriendList() {
		File f = new File("conf", Config.getInstance().getWebsite() + "_" + Config.getInstance().getEmail() + "_friends.txt");
		if(!f.exists()) {
			return null;
		}
		BufferedReader r = null;
		try {
			r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			String line = null;
			Map<String, User> result = new HashMap<String, User>();
			while((line = r.readLine()) != null) {
				int index = line.indexOf('=');
				// Skips lines with no '=' or with '=' first. The id is the text before the first
				// '='.
				if(index <= 0) {
					continue;
				}
				String userId = StringUtils.substring(line, 0, index);
				String[] nameLevel = StringUtils.splitByWholeSeparator(StringUtils.substring(line, index+1), "||$$");
				// A name containing ||$$ splits into more than 3 parts, so that line is skipped.
				if(null != nameLevel && nameLevel.length == 3) {
					User user = new User();
					user.setId(userId);
					user.setName(nameLevel[0]);
					// A non-numeric level throws NumberFormatException, which the IOException
					// catch does not take, so it reaches the caller.
					user.setFarmLevel(Integer.parseInt(nameLevel[1]));
					user.setRanchLevel(Integer.parseInt(nameLevel[2]));
					result.put(userId, user);
				}
			}
			return result;
		} catch(IOException e) {
		} finally {
			if(null != r) {
				try {
					r.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
	
}
