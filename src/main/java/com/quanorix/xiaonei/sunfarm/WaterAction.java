package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 给土地浇水
 * 
 * 
 */
public class WaterAction extends AbstractAction {
	public WaterAction() {
		this.post = "land_belong=main&method=land.water&land_index=${land.index}&rekoo_killer=${self.id}";
	}

	@Override
	public void execute() throws Exception {
		Context c = Config.getInstance().getContext();
		FarmObject farmObject = c.getCurrentFarmObject();
		if (!farmObject.getUserId().equals(c.getUserId())) {
			return;
		}
		// Any non-zero water value triggers a request. The cast assumes the current farm object is
		// a Land.
		if (((Land) farmObject).getWater() != 0) {
			c.getPostParamMap().put("land.index", String.valueOf(farmObject.getIndex()));
			logger.info(MessageFactory.getMessage("sunfarm.farm.WaterAction.m1", c.getUserById(farmObject.getUserId()), farmObject.getIndex()));
			super.execute();
		}
	}

	@Override
	public void process(MorphDynaBean result) {
		String method = null;
		try {
			method = (String) JsonUtils.getValue(result, "method");
		} catch (Exception e) {
			// ignore
		}
		// Only a matching method is logged. It reuses the message that execute logs, and parse
		// errors are ignored.
		if ("land.water".equals(method)) {
			try {
				Land land = ActionReturnParser.parseLand(result, "data.");
				logger.info(MessageFactory.getMessage("sunfarm.farm.WaterAction.m1", Config.getInstance().getContext().getUserById(land.getUserId()), land.getIndex()));
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
