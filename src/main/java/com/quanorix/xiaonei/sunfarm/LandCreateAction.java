/*
 * Buys the next plot on the user's own farm. execute picks the rule for the next plot from
 * CREATE_LAND_CONDITION and checks the level and money it asks for. It then finds the lowest free
 * index and sends land.create. process adds the created plot to FARM_OBJECT_MAP and the land list,
 * so the next execute sees the higher count.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import java.util.HashSet;
import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;

public class LandCreateAction extends AbstractAction {
	
	public LandCreateAction() {
		this.post = "method=land.create&land_belong=main&land_index=${land.index}&rekoo_killer=${self.id}";
	}

	/**
	 * Buy and create new land on the own farm when farm auto upgrade is on
	 * and the level and money condition from Context.CREATE_LAND_CONDITION is met.
	 */
	@Override
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		if(!Config.getInstance().isFarmAutoUpgrade() || !context.isCurrentSelf()) {
			return;
		}
		
		// The rule key counts plots past the defaults. With DEFAULT_LAND_COUNT plots already
		// owned, the key is 1.
		int conditionIndex = context.getLandList().size() - Context.DEFAULT_LAND_COUNT + 1;
		int[] condition = context.CREATE_LAND_CONDITION.get(conditionIndex);
		if(null == condition ||
				context.getLandList().size() >= Context.DEFAULT_LAND_COUNT + context.CREATE_LAND_CONDITION.size()) {
			return;
		}
		if(context.SELF.getFarmLevel() < condition[0]) {
			return;
		}
		// Money keeps a reserve of 5000. A condition[1] of 10000 therefore needs more than 15000
		// money.
		double selfMoney = context.SELF.getMoney() - 5000D;
		if(selfMoney <= condition[1]) {
			return;
		}
		Set<Integer> indexSet = new HashSet<Integer>();
		for(Land l : context.getLandList()) {
			indexSet.add(l.getIndex());
		}
		int index = -1;
		// Scans indexes 1 to DEFAULT_LAND_COUNT plus the number of rules and takes the first one
		// no plot uses.
		for(int i = 1; i < Context.DEFAULT_LAND_COUNT + context.CREATE_LAND_CONDITION.size() + 1; i++) {
			if(!indexSet.contains(i)) {
				index = i;
				break;
			}
		}
		if(-1 == index) {
			return;
		}
		logger.info(MessageFactory.getMessage("sunfarm.farm.LandCreateAction.m1", index));
		context.getPostParamMap().put("land.index", String.valueOf(index));
		super.execute();
	}

	@Override
	public void process(MorphDynaBean result) throws Exception {
		// The defaults count as failure, so a reply missing either field is logged as failed.
		int retCode = 1;
		boolean data = false;
		try { retCode = JsonUtils.getIntValue(result, "return_code"); } catch (Exception e) {}
		try { data = JsonUtils.getBooleanValue(result, "data"); } catch (Exception e) {}
		Context context = Config.getInstance().getContext();
		if(data && retCode == 0) {
			int index = JsonUtils.getIntValue(result, "params.land_index");
			logger.info(MessageFactory.getMessage("sunfarm.farm.LandCreateAction.m2", context.getCurrentUser(), index));
			Land land = new Land();
			land.setIndex(index);
			land.setUserId(context.getCurrentUserId());
			// The key has the form land:<userId>-<index>, for example land:42-7.
			String key = "land:" + land.getUserId() + "-" + land.getIndex();
			context.FARM_OBJECT_MAP.put(key, land);
			context.getLandList().add(land);
		} else {
			logger.info(MessageFactory.getMessage("sunfarm.farm.LandCreateAction.m3", context.getCurrentUser(), result));
		}
	}

}
