package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 偷取别人农场的果实
 * 
 * 
 */
public class StealAction extends AbstractAction {
	public StealAction() {
		this.post = "method=land.friend.steal&land_belong=main&land_index=${land.index}&rekoo_killer=${self.id}&friend_id=${friend.id}";
	}

	@Override
	public void execute() throws Exception {
		if (!Config.getInstance().isStealFriend()) {
			return;
		}
		Context c = Config.getInstance().getContext();
		FarmObject farmObject = c.getCurrentFarmObject();
		if (farmObject.getUserId().equals(c.getUserId())) {
			return;
		}
		if (Config.getInstance().getNoStealUserList().contains(farmObject.getUserId())) {
			return;// 不需要偷取的好友列表
		}
		// The cast assumes the current farm object is a Land. Any other type throws
		// ClassCastException.
		Land land = (Land) farmObject;
		if ("fruit".equals(land.getStatus())) { // 是否已经长成果实
			if (land.getStealers().contains(c.getUserId())) {
				return; // 偷过不用再偷
			}
			if (land.getCaughtStealer().contains(c.getUserId())) {
				return; // 被抓过的不去偷
			}
			if (land.getMouseer().contains(c.getUserId())) {
				return;
			}
			// The count is floored and excludes the fertilizer bonus. For example, 30.7 total and
			// 5 bonus give 25, so the plot is skipped.
			if ((int) Math.floor(land.getTotalFruit() - land.getFertilizerIncrementFruit()) <= 25) {
				return; // 少于或等于25个果子的不用偷
			}
			if ((int) Math.floor(land.getIncrementFruit()) <= 0) {
				return; // 净产量小于等于0个不用偷
			}
			c.getPostParamMap().put("land.index", String.valueOf(land.getIndex()));
			logger.info(MessageFactory.getMessage("sunfarm.farm.StealAction.m1", c.getUserById(land.getUserId()), land.getIndex(), land.getType()));
			super.execute();
		}
	}

	@Override
	public void process(MorphDynaBean result) {
		String method = null;
		// If parsing throws, method stays null and the failure branch runs.
		int returnCode = 0;
		try {
			returnCode = JsonUtils.getIntValue(result, "return_code");
			method = (String) JsonUtils.getValue(result, "method");
		} catch (Exception e) {
			// ignore
		}
		Context c = Config.getInstance().getContext();
		FarmObject farmObject = c.getCurrentFarmObject();
		if ("land.friend.steal".equals(method) && returnCode == 0) {
			try {
				ActionReturnParser.parseLand(result, "data.");
				logger.info(MessageFactory.getMessage("sunfarm.farm.StealAction.m2", c.getUserById(farmObject.getUserId()), farmObject.getIndex(), farmObject.getType()));
			} catch (Exception e) {
				logger.error(MessageFactory.getMessage("sunfarm.farm.StealAction.m3", result), e);
			}
		} else {
			try {
				// When the response carries the crop, the plot is refreshed from it before
				// logging.
				if (JsonUtils.getMapValue(result, "data").containsKey("crop")) {
					ActionReturnParser.parseLand(result, "data.crop.");
				}
				logger.info(MessageFactory.getMessage("sunfarm.farm.StealAction.m4", c.getUserById(farmObject.getUserId()), farmObject.getIndex(), farmObject.getType(), farmObject.getStatus(), JsonUtils.getStringValue(result, "data.msg")));
				logger.info(farmObject.toString());
				// Code 3 sets the count to 25, the threshold at which execute skips the plot. This
				// holds when the fertilizer bonus is not negative.
				if (returnCode == 3 && "fruit".equals(farmObject.getStatus())) {// 放到不去偷里面
					farmObject.setTotalFruit(25d);
				}
			} catch (Exception e) {
				logger.error(MessageFactory.getMessage("sunfarm.farm.StealAction.m5", result), e);
			}
		}
	}
}
