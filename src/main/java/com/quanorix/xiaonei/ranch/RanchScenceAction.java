/*
 * Loads a user's ranch scene with user.get_scene and rebuilds the cached Ranch slot objects in
 * FARM_OBJECT_MAP under keys "ranch:<user id>-<index>". With needSet true it also publishes the
 * slot list through setRanchList and updates RANCH_DRY; with false it only refreshes the cache.
 * For the logged-in user it also reads the login-task flag and loads the upgrade table into
 * CREATE_RANCH_CONDITION once. While parsing, the current farm object is switched to each slot in
 * turn and restored afterwards.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;
import com.quanorix.xiaonei.sunfarm.ActionReturnParser;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.FarmObject;
import com.quanorix.xiaonei.sunfarm.Ranch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 获取用户牧场数据
 * 
 */
public class RanchScenceAction extends AbstractAction {

	/**
	 * When false, the context's ranch list and RANCH_DRY are left alone, and only the cached slots
	 * are refreshed.
	 */
	private boolean needSet = true;

	public RanchScenceAction() {
		this(true);
	}

	public RanchScenceAction(boolean needSet) {
		this.needSet = needSet;
		post = "config=${config}&rekoo_killer=${self.id}&uid=${friend.id}&method=user.get_scene&scene_type=ranch&store=false";
	}

	@Override
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchScenceAction.m1", context.getCurrentUser()));
		// config=true is requested only for the user's own scene while CREATE_RANCH_CONDITION is
		// still empty, so the upgrade table is fetched once and later calls skip it.
		if (context.isCurrentSelf() && context.CREATE_RANCH_CONDITION.isEmpty()) {
			context.getPostParamMap().put("config", "true");
		} else {
			context.getPostParamMap().put("config", "false");
		}
		super.execute();
	}

	@Override
	public void process(MorphDynaBean bean) {
		Context context = Config.getInstance().getContext();
		FarmObject farmObject = context.getCurrentFarmObject();

		try {
			Set<Map.Entry<String, Object>> entrySet = null;
			Map<String, Object> ranchMap;
			try {
				ranchMap = JsonUtils.getMapValue(bean, "data.ranch.animals.main");
			} catch (Exception e1) {
				// If there is no animals map, the user has no ranch, and the published list is
				// emptied so the previous list is not kept.
				if (needSet) {
					context.setRanchList(Collections.emptyList());
				}
				logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchScenceAction.m2", context.getCurrentUser()));
				return;
			}
			if (context.isCurrentSelf()) {
				try {
					context.TASK_OK = (Boolean) JsonUtils.getValue(bean, "data.ranch.task_login");
				} catch (Exception e) {
				}

				// The decision reuses the config value that execute stored in the shared parameter
				// map.
				if ("true".equals(context.getPostParamMap().get("config"))) {
					parseConfig(bean);
				}
			}

			if (needSet) {
				context.RANCH_DRY = JsonUtils.getIntValue(bean, "data.ranch.sink.state");
			}
			List<Ranch> list = new ArrayList<Ranch>(ranchMap.size());
			entrySet = ranchMap.entrySet();
			Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				String ranchIndex = entry.getKey();
				String ranchKey = "ranch:" + context.getCurrentUserId() + "-" + ranchIndex;
				// Reusing the cached object keeps a single Ranch instance per key across
				// refreshes, and other actions read that same instance from the map.
				Ranch ranch = (Ranch) context.FARM_OBJECT_MAP.get(ranchKey);
				if (null == ranch) {
					ranch = new Ranch();
					ranch.setUserId(context.getCurrentUserId());
					ranch.setIndex(Integer.parseInt(ranchIndex));
				}
				// The slot is made current before parseRanch, whose return value is ignored here,
				// and the slot object itself is what goes into the list.
				context.setCurrentFarmObject(ranch);
				if (null != entry.getValue()) {
					ActionReturnParser.parseRanch(entry.getValue(), "");
				} else {
					// An empty slot has its status, next status and type cleared, but keeps its
					// index and owner.
					ranch.setStatus(null);
					ranch.setNextStatus(null);
					ranch.setType(null);
				}
				list.add(ranch);
				context.FARM_OBJECT_MAP.put(ranchKey, ranch);
			}
			if (needSet) {
				context.setRanchList(list);
			} else {
				// For a cache-only refresh, the collected list is thrown away.
				list.clear();
			}
		} catch (Exception e) {
			// Any failure, such as a non-numeric slot key or a missing sink state, leaves the
			// published list unchanged, while slots already processed stay updated in the cache.
			logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchScenceAction.m4", context.getCurrentUser()));
		}
		// The restore comes after the try, so it runs both after success and after a caught
		// failure; the early return above happens before any slot was made current.
		context.setCurrentFarmObject(farmObject);
	}

	/**
	 * An empty result clears the published list only when needSet is true.
	 */
	@Override
	public void doResultIsNull() {
		if (needSet) {
			Config.getInstance().getContext().setRanchList(Collections.emptyList());
		}
	}

	/**
	 * Each upgrade entry maps its integer key to {level, gold}: key "5" with level 10 and gold
	 * 2000 stores put(5, {10, 2000}). A failure stops at that entry, and the entries stored before
	 * it stay.
	 */
	@SuppressWarnings("unchecked")
	protected void parseConfig(Object bean) {
		Context context = Config.getInstance().getContext();
		try {
			Map<String, Object> rs = JsonUtils.getMapValue(bean, "data.ranch.config.upgrade");
			Set<Map.Entry<String, Object>> entrySet = rs.entrySet();
			Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
			int level, gold;
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				String action = entry.getKey();
				level = JsonUtils.getIntValue(entry.getValue(), "level");
				gold = JsonUtils.getIntValue(entry.getValue(), "gold");
				context.CREATE_RANCH_CONDITION.put(Integer.parseInt(action), new int[] { level, gold });
			}
		} catch (Exception e) {
			logger.error(MessageFactory.getMessage("sunfarm.ranch.RanchScenceAction.m4"), e);
		}
	}
}
