/*
 * Collects ranch harvest with user.get_harvest and logs what the server returned. When auto-sale
 * is enabled, a harvest is sold at once through this action's own RanchSellAction instance. After
 * that it logs the current user's farm and ranch levels, the experience still needed for the next
 * level of each, and the user's money.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.User;

import java.text.DecimalFormat;
import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

public class RanchGetHarvestAction extends AbstractAction {

	private RanchSellAction sellAction = new RanchSellAction();

	/**
	 * "##.##" prints up to two decimals and drops trailing zeros, so 12.5 prints as "12.5" and 7.0
	 * as "7".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("##.##");

	public RanchGetHarvestAction() {
		post = "scene_type=ranch&rekoo_killer=${self.id}&method=user.get_harvest";
	}

	@Override
	public void execute() throws Exception {
		logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchGetHarvestAction.m1"));
		super.execute();
	}

	@Override
	public void process(MorphDynaBean bean) throws Exception {
		Map<String, Object> resultMap = JsonUtils.getMapValue(bean, "data");
		// An empty data map means nothing was harvested, so no sale is attempted.
		if (!resultMap.isEmpty()) {
			logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchGetHarvestAction.m2", resultMap.toString()));
			if (Config.getInstance().isAutoSale()) {
				// The sale runs inside the processing of this reply, before the status line below
				// is logged.
				sellAction.execute();
			}
		} else {
			logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchGetHarvestAction.m3"));
		}
		User user = Config.getInstance().getContext().getCurrentUser();
		logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchGetHarvestAction.m4", user, user.getFarmLevel(), decimalFormat.format(user.getNextFarmExp()), user.getRanchLevel(), decimalFormat.format(user.getNextRanchExp()), user.getMoney()));
	}
}
