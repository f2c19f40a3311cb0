/*
 * Fertilizes one of the user's own lands per call, using the context's current object and
 * fertilizer stock. It skips lands that are already fertilized, ripe, without status or of carrot
 * type, and lands due to ripen more than an hour ahead. With no common fertilizer in stock and
 * more than 150 money, it first buys five. It chooses zengshou for low-level non-flower crops that
 * have gained under 25 fruit from fertilizer, and otherwise the first other stocked kind. process
 * decrements the stock of the kind named in the response.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import java.util.Iterator;
import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 给自己的土地施肥
 * 
 *
 */
public class FertilizeAction extends AbstractAction {
	private BuyAction buyAction = new BuyAction();
	
	public FertilizeAction() {
		// The ${fertilize.type} and ${land.index} placeholders match the postParamMap keys that
		// execute sets before posting.
		post = "name=${fertilize.type}&rekoo_killer=${self.id}&land_belong=main&method=land.fertilize&land_index=${land.index}";
	}
	
	public void execute() throws Exception {
		if (!Config.getInstance().isAutoFertilize()) return;
		
		Context context = Config.getInstance().getContext();
		FarmObject farmObject = context.getCurrentFarmObject();
		
		if (!farmObject.getUserId().equals(context.getUserId())) return;
		
		Land land = (Land)farmObject;
		
		if (land.getFertile() != 0 
				|| "fruit".equals(farmObject.getStatus()) || null == farmObject.getStatus() 
				|| "carrot".equals(land.getType())) {
			return; 
		}
		
		// Ripening due more than 3600 * 1000 ms ahead, one hour, skips fertilizing. A null time
		// lets fertilizing go ahead.
		if ("fruit".equals(farmObject.getNextStatus())
				&& null != farmObject.getNextStateStartTime()
				&& farmObject.getNextStateStartTime().getTime() - System.currentTimeMillis() > 3600 * 1000) {
			return;
		}
		
		if ((context.getFertilizerMap().isEmpty() || !context.getFertilizerMap().containsKey("common")) && context.SELF.getMoney() > 150.0) {
			context.getPostParamMap().put("buy.type", "fertilizer");
			context.getPostParamMap().put("buy.category", "property");
			context.getPostParamMap().put("buy.num", "5");
			context.getPostParamMap().put("buy.name", "common");
			buyAction.execute();
		}
		
		String fertilizeType = null;
		DataMap dataMap = Config.getInstance().getDataMap();
		int seedLevel = dataMap.getLevelBySeedName(farmObject.getType());
		// Accepts seed levels 1 to 9 only. Example: a level-3 non-flower crop with 10 fertilizer
		// fruit and zengshou in stock gets zengshou, but at 25 or more it falls to the else
		// branch.
		if (seedLevel > 0 && seedLevel < 10 &&
				context.getFertilizerMap().containsKey("zengshou") &&
				!dataMap.isFlower(farmObject.getType()) &&
				land.getFertilizerIncrementFruit() < 25.0) {
			fertilizeType = "zengshou";
		} else {
			// Otherwise takes the first stocked key that is not zengshou, in the map's iteration
			// order; with none, nothing is posted.
			Iterator<String> fertilizerIter = context.getFertilizerMap().keySet().iterator();
			while (fertilizerIter.hasNext()) {
				fertilizeType = fertilizerIter.next();
				
				// 不使用增收肥
				if (fertilizeType.equals("zengshou")) {
					fertilizeType = null;
					continue;
				} else {
					break;
				}
			}
		}
		
		// Posts only when the chosen kind is a key in the stock map.
		if (context.getFertilizerMap().containsKey(fertilizeType)) {
			context.getPostParamMap().put("land.index", String.valueOf(farmObject.getIndex()));
			context.getPostParamMap().put("fertilize.type", fertilizeType);
			logger.info(MessageFactory.getMessage("sunfarm.farm.FertilizeAction.m1", context.getUserById(farmObject.getUserId()), farmObject.getIndex(), fertilizeType));
			super.execute();
		}
	}

	public void process(MorphDynaBean resp) {
		String method = null;
		try {
			method = (String)JsonUtils.getValue(resp, "method");
		} catch (Exception e) {}
		
		if ("land.fertilize".equals(method)) {
			Context context = Config.getInstance().getContext();
			try {
				// The parsed land is used only for the log, but a parse failure also skips the
				// stock update because both share this try block.
				Land land = ActionReturnParser.parseLand(resp, "data.");
				
				String fertilizerName = JsonUtils.getStringValue(resp, "params.name");
				
				Map<String, Integer> ferilizerMap = context.getFertilizerMap();
				
				if (ferilizerMap.containsKey(fertilizerName)) {
					Integer number = ferilizerMap.get(fertilizerName);
					
					// Example: a count of 1 removes the key and a count of 3 becomes 2, so no kind
					// stays in the map at zero.
					if (number.intValue() - 1 <= 0) {
						ferilizerMap.remove(fertilizerName);
					} else {
						ferilizerMap.put(fertilizerName, number - 1);
					}
				}
				
				logger.info(MessageFactory.getMessage("sunfarm.farm.FertilizeAction.m2", context.getUserById(land.getUserId()), land.getIndex(), fertilizerName));
			} catch (Exception e) {}
		}
	}
}
