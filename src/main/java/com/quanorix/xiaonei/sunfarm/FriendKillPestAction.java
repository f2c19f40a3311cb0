/*
 * Kills pests on a friend's land. It skips the user's own lands and lands whose pester list
 * already holds the user, then posts one kill request per pest. process only logs the owner and
 * index parsed from a matching response, and drops parse errors.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 给好友的土地杀虫
 * 
 *
 */
public class FriendKillPestAction extends AbstractAction {
	public FriendKillPestAction() {
		post = "method=land.friend.kill_pest&land_belong=main&rekoo_killer=${self.id}&friend_id=${friend.id}&land_index=${land.index}";
	}
	
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		FarmObject farmObject = context.getCurrentFarmObject();
		
		if (farmObject.getUserId().equals(context.getUserId())) {
			return;
		}
		
		// The current object must be a Land, because a Ranch would throw ClassCastException here.
		Land land = (Land)farmObject;
		int pestCount = land.getPestCount();
		if (pestCount > 0 && !land.getPesterList().contains(context.getUserId())) {
			logger.info(MessageFactory.getMessage("sunfarm.farm.FriendKillPestAction.m1", context.getUserById(farmObject.getUserId()), farmObject.getIndex()));
			// A pestCount of 3 sends three identical posts. The count is read once before the
			// loop, so responses never change the number of posts.
			for (int i = 0; i < pestCount; i++) {
				context.getPostParamMap().put("land.index", String.valueOf(farmObject.getIndex()));
				super.execute();
			}
		}
	}

	public void process(MorphDynaBean resp) {
		String method = null;
		
		try {
			method = (String)JsonUtils.getValue(resp, "method");
		} catch (Exception e) {}
		
		if ("land.friend.kill_pest".equals(method)) {
			try {
				Land land = ActionReturnParser.parseLand(resp, "data.");
				logger.info(MessageFactory.getMessage("sunfarm.farm.FriendKillPestAction.m2", Config.getInstance().getContext().getUserById(land.getUserId()), land.getIndex()));
			} catch (Exception e) {}
		}
	}
}
