package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import java.util.Iterator;
import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 种植种子
 * 
 * 
 */
public class SeedAction extends AbstractAction {
	/**
	 * Used only when the chosen seed is not in stock.
	 */
	private BuyAction buyAction = new BuyAction();

	public SeedAction() {
		// The post parameter map keys "seed.type" and "land.index" set in execute match the
		// placeholder names here.
		this.post = "method=land.seed&land_belong=main&crop_type=${seed.type}&rekoo_killer=${self.id}&land_index=${land.index}";
	}

	@Override
	public void execute() throws Exception {
		Context c = Config.getInstance().getContext();
		FarmObject farmObject = c.getCurrentFarmObject();
		if (!farmObject.getUserId().equals(c.getUserId())) {
			return;// 不是自己的农场
		}
		// A non-null status means the plot is already in use.
		if (farmObject.getStatus() != null) {
			return;// 只有空地才能种植
		}
		DataMap dataMap = Config.getInstance().getDataMap();
		String seedName = null;
		if (Config.getInstance().isAutoSelect()) {// 自动选择
			seedName = dataMap.getSeedByLevel(c.SELF.getFarmLevel());
		}
		// Reached when auto select is off or finds no seed for this level.
		if (seedName == null) {// 手工选择
			if (Config.getInstance().isSeedLeft() && !c.getSeedMap().isEmpty()) {
				Iterator<String> it = c.getSeedMap().keySet().iterator();
				// Takes the first key of the stock map, so which seed is picked depends on that
				// map's iteration order.
				seedName = it.next();
			} else {
				seedName = Config.getInstance().getAutoSeed();
				if (!(dataMap.containsSeed(seedName) && dataMap.getLevelBySeedName(seedName) <= c.SELF.getFarmLevel())) {
					// 自动设置的种子没卖了,或者需要的等级大于当前等级
					seedName = dataMap.getSeedByLevel(c.SELF.getFarmLevel());
				}
			}
		}
		// The chosen seed is not in stock. Either use any stocked seed or try to buy one. Buy
		// errors are swallowed, so the check below decides whether planting happens.
		if (!c.getSeedMap().containsKey(seedName)) {
			if (Config.getInstance().isSeedLeft() && !c.getSeedMap().isEmpty()) {
				Iterator<String> it = c.getSeedMap().keySet().iterator();
				seedName = it.next();
			} else {
				c.getPostParamMap().put("buy.type", "");
				c.getPostParamMap().put("buy.category", "seed");
				c.getPostParamMap().put("buy.num", "1");
				c.getPostParamMap().put("buy.name", seedName);
				try {
					buyAction.execute();
				} catch (Exception e) {
					// 购买种子出错
				}
			}
		}
		// If buying did not put the seed into stock, nothing is posted.
		if (c.getSeedMap().containsKey(seedName)) {
			c.getPostParamMap().put("seed.type", seedName);
			c.getPostParamMap().put("land.index", String.valueOf(farmObject.getIndex()));
			logger.info(MessageFactory.getMessage("sunfarm.farm.SeedAction.m1", c.getUserById(farmObject.getUserId()), farmObject.getIndex(), seedName));
			super.execute();
		}
	}

	@Override
	public void process(MorphDynaBean result) {
		String method = null;
		// -1 is kept if parsing fails, so neither the success branch nor the code 2 branch runs.
		int returnCode = -1;
		try {
			method = (String) JsonUtils.getValue(result, "method");
			returnCode = JsonUtils.getIntValue(result, "return_code");
		} catch (Exception e) {
			// ignore
		}
		Context c = Config.getInstance().getContext();
		if ("land.seed".equals(method) && returnCode == 0) {
			Land land;
			try {
				land = ActionReturnParser.parseLand(result, "data.");
				logger.info(MessageFactory.getMessage("sunfarm.farm.SeedAction.m2", c.getUserById(land.getUserId()), land.getIndex(), land.getType()));
			} catch (Exception e) {
				// ignore
			}
			// 种植成功,从仓库里面减掉数量
			String seedType = c.getPostParamMap().get("seed.type");
			Map<String, Integer> seedMap = c.getSeedMap();
			if (seedMap.containsKey(seedType)) {
				Integer v = seedMap.get(seedType);
				// The entry is removed at zero so that isEmpty and containsKey reflect only seeds
				// that can still be planted.
				if ((v - 1) <= 0) {
					seedMap.remove(seedType);
				} else {
					seedMap.put(seedType, v - 1);
				}
			}
		} else {
			// Code 2 drops the seed from stock so the next plot does not try it again.
			if (returnCode == 2) {// 从种子列表中删除当前种子
				String seedType = c.getPostParamMap().get("seed.type");
				c.getSeedMap().remove(seedType);
			}
			try {
				logger.info(MessageFactory.getMessage("sunfarm.farm.SeedAction.m4", c.SELF, c.getPostParamMap().get("land.index"), c.getPostParamMap().get("seed.type"), returnCode, JsonUtils.getStringValue(result, "data.msg")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
