package com.quanorix.xiaonei.sunfarm;

import com.quanorix.sunfarm.MessageFactory;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 查看背包
 * 
 * 
 */
public class StoreAction extends AbstractAction {
	public StoreAction() {
		this.post = "rekoo_killer=${self.id}&method=store.get";
	}

	@Override
	public void execute() throws Exception {
		logger.info(MessageFactory.getMessage("sunfarm.farm.StoreAction.m1"));
		super.execute();
	}

	@Override
	public void process(MorphDynaBean result) {
		// The store response rebuilds the whole data map.
		Config.getInstance().getDataMap().init(result);
		logger.info("===========================================================");
	}

	@Override
	public void viewSource(String content) {
		// The raw response is kept locally so that doResultIsNull can fall back to it.
		Config.getInstance().getDataMap().writeDataToLocal(content);
	}

	@Override
	public void doResultIsNull() {
		// No response and no local copy leaves no data to run on, so this aborts.
		if (!Config.getInstance().getDataMap().initFromLocal()) {
			throw new RuntimeException(MessageFactory.getMessage("sunfarm.farm.StoreAction.m2"));
		}
	}
}
