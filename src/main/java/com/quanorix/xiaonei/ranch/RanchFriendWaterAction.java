/*
 * Waters the current friend's ranch when friend help is enabled and the shared RANCH_DRY state is
 * nonzero. It then refreshes the cached ranch slots from the reply. process walks
 * data.animals.main, which is keyed by slot index, and updates FARM_OBJECT_MAP under keys of the
 * form "ranch:<current user id>-<index>". RanchScenceAction builds its keys the same way, so both
 * actions read and write the same cached slot objects.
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

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;

public class RanchFriendWaterAction extends AbstractAction {

	public RanchFriendWaterAction() {
		post = "land_belong=main&method=fold.friend.water&friend_id=${friend.id}&scene_type=ranch&rekoo_killer=${self.id}";
	}

	@Override
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		// RANCH_DRY is written by RanchScenceAction from data.ranch.sink.state, and a value of
		// zero means no watering request is sent.
		if (!Config.getInstance().isHelpFriend() || context.RANCH_DRY == 0) {
			return;
		}
		logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchFriendWaterAction.m1", context.getCurrentUser()));
		super.execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void process(MorphDynaBean bean) {
		String method = null;

		try {
			method = (String) JsonUtils.getValue(bean, "method");
		} catch (Exception e) {
		}

		if (!"fold.friend.water".equals(method)) {
			return;
		}
		Context context = Config.getInstance().getContext();
		Map<String, Object> ranchMap;
		FarmObject farmObject = context.getCurrentFarmObject();
		try {
			ranchMap = JsonUtils.getMapValue(bean, "data.animals.main");

			Set<Map.Entry<String, Object>> entrySet = ranchMap.entrySet();
			Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				// Example: with current user id 42 and slot key "3", the cache key is
				// "ranch:42-3".
				String ranchKey = "ranch:" + context.getCurrentUserId() + "-" + entry.getKey();
				FarmObject f = null;
				// A null slot value means the slot is now empty, so its cached object is removed
				// instead of parsed.
				if (null == entry.getValue()) {
					context.FARM_OBJECT_MAP.remove(ranchKey);
					continue;
				}
				if (!context.FARM_OBJECT_MAP.containsKey(ranchKey)) {
					f = new Ranch();
					// Keys must be numeric strings; a non-numeric key throws, and the catch
					// logs it and ends the whole loop.
					f.setIndex(Integer.parseInt(entry.getKey()));
					f.setUserId(context.getCurrentUserId());
				} else {
					f = context.FARM_OBJECT_MAP.get(ranchKey);
				}
				// The current farm object is switched to each slot before parseRanch is called;
				// the previous one is restored after the loop, also when it fails.
				context.setCurrentFarmObject(f);
				Ranch r = ActionReturnParser.parseRanch(entry.getValue(), "");
				// The cache entry is replaced with whatever parseRanch returns for this slot, not
				// with f itself.
				context.FARM_OBJECT_MAP.put(ranchKey, r);
			}
		} catch (Exception e) {
			// When one slot fails, the slots after it are not processed, while the slots already
			// updated keep their new cache entries.
			logger.error(MessageFactory.getMessage("sunfarm.farm.actionreturnparser.m2"), e);
		} finally {
			context.setCurrentFarmObject(farmObject);
		}
	}

}
