/*
 * Sends the sell-all-harvest request for the ranch and does nothing with the reply.
 * RanchGetHarvestAction calls it after a harvest when auto-sale is enabled.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 售卖出的果实
 */
public class RanchSellAction extends AbstractAction {

	public RanchSellAction() {
		post = "scene_type=ranch&rekoo_killer=${self.id}&method=user.sale_harvest_all&sell=all";
	}

	@Override
	public void execute() throws Exception {
		logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchSellAction.m1"));
		super.execute();
	}

	@Override
	public void process(MorphDynaBean bean) {
	}
}
