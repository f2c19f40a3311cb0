/*
 * Steals fruit from another user's ranch slot when stealing is enabled, sending one
 * fold.friend.steal request per fruit index that passes the checks. It skips own slots, users on
 * the no-steal list, harvest type 3, and slots where the logged-in user already stole or was
 * caught. process parses a success into the current slot. Otherwise it parses the returned animal
 * if there is one and logs the server message. On code 3 for a slot in fruit status it also
 * empties the slot's fruit list, so later passes skip the slot.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;
import com.quanorix.xiaonei.sunfarm.ActionReturnParser;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.FarmObject;
import com.quanorix.xiaonei.sunfarm.Ranch;

import java.util.ArrayList;
import java.util.List;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 偷取好友动物
 * 
 */
public class RanchStealAction extends AbstractAction {

	public RanchStealAction() {
		post = "land_belong=main&land_index=${land.index}&fruit_index=${fruit.index}&rekoo_killer=${self.id}&friend_id=${friend.id}&method=fold.friend.steal&scene_type=ranch";
	}

	@Override
	public void execute() throws Exception {
		if (!Config.getInstance().isStealFriend()) {
			return;
		}
		Context context = Config.getInstance().getContext();
		FarmObject farmObject = context.getCurrentFarmObject();
		if (farmObject.getUserId().equals(context.getUserId()) || Config.getInstance().getNoStealUserList().contains(farmObject.getUserId()) || farmObject.getHarvestType() == 3) {
			return;
		}
		if (farmObject.getStealers().contains(context.getUserId()) || farmObject.getCaughtStealer().contains(context.getUserId())) {
			return;
		}
		Ranch ranch = ((Ranch) farmObject);
		if (ranch.getFruitList().isEmpty()) {
			return;
		}
		// The loop runs over a copy, so its bound stays fixed even if the slot's own fruit list is
		// cleared while the loop runs.
		List<Integer> fruitList = new ArrayList<Integer>(ranch.getFruitList());
		for (int i = 0; i < fruitList.size(); i++) {
			// Fruit values of 25 or less are skipped: for [30, 20], only index 0 is requested.
			if (fruitList.get(i) <= 25) {
				continue;
			}
			// The increment is read from the slot on every pass, so once it floors to 0 the
			// remaining indexes are skipped.
			if ((int) Math.floor(ranch.getIncrementFruit()) <= 0) {
				continue;
			}
			// This is checked on every pass, so if the stealer set gains the logged-in user during
			// the loop, the remaining indexes are skipped.
			if (!ranch.getStealers().contains(context.getUserId())) {
				logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchStealAction.m1", context.getUserById(ranch.getUserId()), ranch.getIndex(), i, ranch.getType()));
				context.getPostParamMap().put("land.index", String.valueOf(ranch.getIndex()));
				context.getPostParamMap().put("fruit.index", String.valueOf(i));
				super.execute();
			}
		}
	}

	@Override
	public void process(MorphDynaBean bean) {
		String method = null;
		int returnCode = 0;
		try {
			// If reading return_code throws, method stays null, so the reply goes to the failure
			// branch.
			returnCode = JsonUtils.getIntValue(bean, "return_code");
			method = (String) JsonUtils.getValue(bean, "method");
		} catch (Exception e) {
		}
		Context context = Config.getInstance().getContext();
		FarmObject farmObject = context.getCurrentFarmObject();
		if ("fold.friend.steal".equals(method) && returnCode == 0) {
			try {
				ActionReturnParser.parseRanch(bean, "data.");
				// The logged fruit index is the value execute put into the shared map for this
				// request.
				logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchStealAction.m2", context.getUserById(farmObject.getUserId()), farmObject.getIndex(), context.getPostParamMap().get("fruit.index"), farmObject.getType()));
			} catch (Exception e) {
				logger.error(MessageFactory.getMessage("sunfarm.ranch.RanchStealAction.m3", bean), e);
			}
		} else {
			try {
				// The animal is parsed only when the data map has an animal entry.
				if (JsonUtils.getMapValue(bean, "data").containsKey("animal")) {
					ActionReturnParser.parseRanch(bean, "data.animal.");
				}
				logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchStealAction.m4", context.getUserById(farmObject.getUserId()), farmObject.getIndex(), farmObject.getType(), farmObject.getStatus(),
						JsonUtils.getStringValue(bean, "data.msg")));
				logger.info(farmObject.toString());
				// Code 3 on a slot still in fruit status clears its fruit list, so a later execute
				// returns early on the empty list.
				if (returnCode == 3 && "fruit".equals(farmObject.getStatus())) {
					Ranch ranch = ((Ranch) farmObject);
					ranch.getFruitList().clear();
				}

			} catch (Exception e) {
				logger.error(MessageFactory.getMessage("sunfarm.ranch.RanchStealAction.m5", bean), e);
			}
		}
	}
}
