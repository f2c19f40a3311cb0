package com.quanorix.xiaonei.sunfarm;

import com.quanorix.sunfarm.MessageFactory;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 出售农场里面成熟的果实
 * 
 * 
 */
public class SellAction extends AbstractAction {
	public SellAction() {
		// One request sells the whole harvest, and process ignores the response.
		this.post = "scene_type=farm&rekoo_killer=${self.id}&method=user.sale_harvest_all&sell=all";
	}

	@Override
	public void execute() throws Exception {
		logger.info(MessageFactory.getMessage("sunfarm.farm.SellAction.m1"));
		super.execute();
	}

	@Override
	public void process(MorphDynaBean result) {
		// nothing to do
	}
}
