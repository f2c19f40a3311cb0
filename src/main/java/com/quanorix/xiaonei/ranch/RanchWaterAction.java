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
		// Nothing is posted when RANCH_DRY is zero.
		if (context.RANCH_DRY == 0)
			return;
		logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchWaterAction.m1", context.getCurrentUser()));
		super.execute();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void process(MorphDynaBean ret) {
		String method = null;
		try {
			method = (String) JsonUtils.getValue(ret, "method");
		} catch (Exception e) {

		}
		Context context = Config.getInstance().getContext();
		// If the method field is missing or unreadable, it stays null and the response is ignored.
		if ("fold.water".equals(method)) {
			FarmObject prev = context.getCurrentFarmObject();
			try {
				Object data = JsonUtils.getMapValue(ret, "data.animals.main");
				for (Map.Entry<String, Object> land : ((Map<String, Object>) data).entrySet()) {
					String landKey = "ranch:" + context.getCurrentUserId() + "-" + land.getKey();
					FarmObject landObj = null;
					// A null value marks an empty ranch slot. An existing object is kept with its
					// status cleared, and a missing one is created blank.
					if (null == land.getValue()) {
						landObj = context.FARM_OBJECT_MAP.get(landKey);
						if (null == landObj) {
							landObj = new Ranch();
							((Ranch) landObj).setIndex(Integer.parseInt(land.getKey()));
							landObj.setUserId(context.getCurrentUserId());
							context.FARM_OBJECT_MAP.put(landKey, landObj);
						} else {
							landObj.setStatus(null);
							landObj.setNextStatus(null);
						}
						continue;
					}
					if (!context.FARM_OBJECT_MAP.containsKey(landKey)) {
						landObj = new Ranch();
						landObj.setIndex(Integer.parseInt(land.getKey()));
						landObj.setUserId(context.getCurrentUserId());
					} else {
						landObj = context.FARM_OBJECT_MAP.get(landKey);
					}
					// parseRanch fills whatever the current farm object is, so it must be set
					// first. The returned object is that same instance.
					context.setCurrentFarmObject(landObj);
					landObj = ActionReturnParser.parseRanch(land.getValue(), "");
					context.FARM_OBJECT_MAP.put(landKey, landObj);
				}
			} catch (Exception ex) {
				logger.error(MessageFactory.getMessage("sunfarm.farm.actionreturnparser.m2"), ex);
			} finally {
				// Puts back the farm object that was current before the loop.
				context.setCurrentFarmObject(prev);
			}
		}
	}
}
