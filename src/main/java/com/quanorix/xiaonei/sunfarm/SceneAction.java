package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 获取用户农场数据
 * 
 */
public class SceneAction extends AbstractAction {

	/**
	 * With needSet false the object cache is refreshed, but the land list is left as it was;
	 * FarmMonitor uses this to reload ripe lands.
	 */
	private boolean needSet = true;

	public SceneAction() {
		// The normal scene load, which replaces the land list.
		this(true);
	}

	public SceneAction(boolean needSet) {
		this.needSet = needSet;
		// ${config} is set to "true" or "false" in execute before each post.
		post = "config=${config}&rekoo_killer=${self.id}&uid=${friend.id}&method=user.get_scene&scene_type=farm&store=false";
	}

	@Override
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		// Config is requested only for the user's own scene, and only until CREATE_LAND_CONDITION
		// has entries.
		if (context.isCurrentSelf() && context.CREATE_LAND_CONDITION.isEmpty()) {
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
			Map<String, Object> landMap;
			try {
				// A missing lands map throws here and is treated as no farm.
				landMap = JsonUtils.getMapValue(bean, "data.farm.lands.main");
			} catch (Exception e1) {
				// no farm: the list is emptied so no stale lands are acted on
				if (needSet) {
					context.setLandList(new ArrayList<Land>());
				}
				return;
			}
			if (context.isCurrentSelf()) {
				try {
					context.TASK_OK = (Boolean) JsonUtils.getValue(bean, "data.farm.task_login");
				} catch (Exception e) {
				}
				// Reads back the flag set in execute, so config is parsed only when it was
				// requested.
				if ("true".equals(context.getPostParamMap().get("config"))) {
					parseConfig(bean);
				}
			}
			List<Land> list = new ArrayList<Land>(landMap.size());
			for (Map.Entry<String, Object> entry : landMap.entrySet()) {
				String landIndex = entry.getKey();
				// For example, user 123 and land "4" give "land:123-4". A land is reused only when
				// this key matches exactly.
				String landKey = "land:" + context.getCurrentUserId() + "-" + landIndex;
				// Cached objects are reused so state carries over between scene loads.
				Land land = (Land) context.FARM_OBJECT_MAP.get(landKey);
				if (null == land) {
					land = new Land();
					land.setUserId(context.getCurrentUserId());
					land.setIndex(Integer.parseInt(landIndex));
				}
				// parseLand's return value is not kept, so this land must be the current farm
				// object while it is parsed.
				context.setCurrentFarmObject(land);
				if (null != entry.getValue()) {
					ActionReturnParser.parseLand(entry.getValue(), "");
				} else {
					// A null entry is an empty plot. A null status is what SeedAction treats as
					// plantable.
					land.setStatus(null);
					land.setNextStatus(null);
					land.setType(null);
				}
				list.add(land);
				context.FARM_OBJECT_MAP.put(landKey, land);
			}
			if (needSet) {
				context.setLandList(list);
			}
		} catch (Exception e) {
			logger.error("读取" + context.getCurrentUser() + "的农场出错", e);
		}
		// Restored even when parsing failed, so callers keep the farm object they had before.
		context.setCurrentFarmObject(farmObject);
	}

	@Override
	public void doResultIsNull() {
		// An empty reply counts as no farm, like a missing lands map.
		if (needSet) {
			Config.getInstance().getContext().setLandList(new ArrayList<Land>());
		}
	}

	/**
	 * Each numeric key of data.farm.config.upgrade maps to {level, gold}, as LandCreateAction
	 * reads CREATE_LAND_CONDITION.
	 */
	protected void parseConfig(Object bean) {
		Context context = Config.getInstance().getContext();
		try {
			Map<String, Object> rs = JsonUtils.getMapValue(bean, "data.farm.config.upgrade");
			Iterator<Map.Entry<String, Object>> iterator = rs.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				// For example, key "5" maps to CREATE_LAND_CONDITION entry 5 holding {level,
				// gold}. A non-numeric key stops parsing, and the entries read before it are kept.
				int level = JsonUtils.getIntValue(entry.getValue(), "level");
				int gold = JsonUtils.getIntValue(entry.getValue(), "gold");
				context.CREATE_LAND_CONDITION.put(Integer.parseInt(entry.getKey()), new int[] { level, gold });
			}
		} catch (Exception e) {
			logger.error("读取农场配置出错", e);
		}
	}
}
