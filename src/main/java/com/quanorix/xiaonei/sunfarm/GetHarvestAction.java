/*
 * Requests the farm warehouse contents and logs them. When the data map is non-empty and auto sale
 * is on, it runs SellAction once. It then logs the current user's farm and ranch levels, the
 * remaining experience for each formatted to two decimals, and the user's money.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import java.text.DecimalFormat;
import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 查看仓库中收获物品的动作，可自动卖出。
 * 
 *
 */
public class GetHarvestAction extends AbstractAction {
	private SellAction sellAction = new SellAction();
	/**
	 * The pattern prints at most two decimals and drops trailing zeros, so 12.5 prints as "12.5"
	 * and 7.0 as "7".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("##.##");
	
	public GetHarvestAction() {
		post = "scene_type=farm&rekoo_killer=${self.id}&method=user.get_harvest";
	}
	
	public void execute() throws Exception {
		logger.info(MessageFactory.getMessage("sunfarm.farm.GetHarvestAction.m1"));
		super.execute();
	}

	public void process(MorphDynaBean resp) throws Exception {
		Map harvest = JsonUtils.getMapValue(resp, "data");
		// An empty data map only logs, and the status line below is logged in either case.
		if (!harvest.isEmpty()) {
			logger.info(MessageFactory.getMessage("sunfarm.farm.GetHarvestAction.m2", harvest.toString()));

			if (Config.getInstance().isAutoSale()) {
				sellAction.execute();// 自动卖菜
			}
		} else {
			logger.info(MessageFactory.getMessage("sunfarm.farm.GetHarvestAction.m3"));
		}
		
		User self = Config.getInstance().getContext().getCurrentUser();
		logger.info(MessageFactory.getMessage("sunfarm.farm.GetHarvestAction.m4", 
				self, self.getFarmLevel(), decimalFormat.format(self.getNextFarmExp()), 
				self.getRanchLevel(), decimalFormat.format(self.getNextRanchExp()), 
				self.getMoney()));
	}
}
