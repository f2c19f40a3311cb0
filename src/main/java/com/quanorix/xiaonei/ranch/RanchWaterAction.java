/*
 * Waters the ranch when the context reports it dry, then merges the animal states from the reply
 * into FARM_OBJECT_MAP. Each entry under data.animals.main is keyed by plot index.
 * ActionReturnParser.parseRanch writes into the context's current farm object, so process points
 * that object at the right Ranch before each parse. It restores the previous object afterwards.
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

import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

public class RanchWaterAction extends AbstractAction {
	public RanchWaterAction() {
		this.post = "land_belong=main&method=fold.water&scene_type=ranch&rekoo_killer=${self.id}";
	}

	@Override
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		// A RANCH_DRY of zero means nothing needs water, so no request is sent.
		if (context.RANCH_DRY == 0)
			return;
		logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchWaterAction.m1", context.getCurrentUser()));
		super.execute();
	}

	@Override
	public void process(MorphDynaBean ret) {
		String method = null;
		try {
			method = (String) JsonUtils.getValue(ret, "method");
		} catch (Exception e) {

		}
		Context context = Config.getInstance().getContext();
		// A missing or non-string method leaves method null, and no plot is updated.
		if ("fold.water".equals(method)) {
			FarmObject prev = context.getCurrentFarmObject();
			try {
				Map<String, Object> data = JsonUtils.getMapValue(ret, "data.animals.main");
				for (Map.Entry<String, Object> ranch : data.entrySet()) {
					String ranchKey = "ranch:" + context.getCurrentUserId() + "-" + ranch.getKey();
					FarmObject ranchObj = null;
					// A null value marks an empty plot: an unknown plot gets a blank Ranch in the
					// map, and a known one has both statuses cleared.
					if (null == ranch.getValue()) {
						ranchObj = context.FARM_OBJECT_MAP.get(ranchKey);
						if (null == ranchObj) {
							ranchObj = new Ranch();
							ranchObj.setIndex(Integer.parseInt(ranch.getKey()));
							ranchObj.setUserId(context.getCurrentUserId());
							context.FARM_OBJECT_MAP.put(ranchKey, ranchObj);
						} else {
							ranchObj.setStatus(null);
							ranchObj.setNextStatus(null);
						}
						continue;
					}
					if (!context.FARM_OBJECT_MAP.containsKey(ranchKey)) {
						ranchObj = new Ranch();
						ranchObj.setIndex(Integer.parseInt(ranch.getKey()));
						ranchObj.setUserId(context.getCurrentUserId());
					} else {
						ranchObj = context.FARM_OBJECT_MAP.get(ranchKey);
					}
					// parseRanch fills this object in place, so it must be current before the
					// call; the returned object is stored under its key, which also adds plots
					// that were not yet in the map.
					context.setCurrentFarmObject(ranchObj);
					ranchObj = ActionReturnParser.parseRanch(ranch.getValue(), "");
					context.FARM_OBJECT_MAP.put(ranchKey, ranchObj);
				}
			} catch (Exception ex) {
				// One failing entry stops the loop, so later entries in the reply are not merged.
				logger.error(MessageFactory.getMessage("sunfarm.farm.actionreturnparser.m2"), ex);
			} finally {
				// Restoring in finally keeps the caller's current farm object intact even when
				// parsing throws.
				context.setCurrentFarmObject(prev);
			}
		}
	}
}
