/*
 * Waters a friend's land when its water field is non-zero, posting once per call with land.index
 * taken from the context's current object. The user's own lands are skipped. process logs the
 * owner and index parsed from a land.friend.water response and drops any parse error.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 给好友的土地浇水
 * 
 *
 */
public class FriendWaterAction extends AbstractAction {
	public FriendWaterAction() {
		post = "land_belong=main&method=land.friend.water&friend_id=${friend.id}&land_index=${land.index}&rekoo_killer=${self.id}";
	}
	
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		FarmObject farmObject = context.getCurrentFarmObject();
		if (farmObject.getUserId().equals(context.getUserId())) {
			return;
		}
		
		// The current object must be a Land, because a Ranch would throw ClassCastException here.
		Land land = (Land)farmObject;
		int water = land.getWater();
		// Any non-zero value triggers a post, negative values included.
		if (water != 0) {
			context.getPostParamMap().put("land.index", String.valueOf(farmObject.getIndex()));
			logger.info(MessageFactory.getMessage("sunfarm.farm.FriendWaterAction.m1", context.getUserById(farmObject.getUserId()), farmObject.getIndex()));
			super.execute();
		}
	}

	public void process(MorphDynaBean rsp) {
		String method = null;
		try {
			method = (String)JsonUtils.getValue(rsp, "method");
		} catch (Exception e) {}
		
		if ("land.friend.water".equals(method)) {
			try {
				Land land = ActionReturnParser.parseLand(rsp, "data.");
				logger.info(MessageFactory.getMessage("sunfarm.farm.FriendWaterAction.m2", Config.getInstance().getContext().getUserById(land.getUserId()), land.getIndex()));
			} catch (Exception e) {}
		}
	}
}
