/*
 * Harvests every fruit of the current ranch slot, but only when the slot belongs to the logged-in
 * user, and sends one fold.harvest request per fruit index. If a non-empty list of appointed users
 * is configured, the harvest waits while some of those users have not yet stolen from the slot and
 * whole fruit can still be taken. process parses a successful reply into the slot. On failure it
 * logs the server message, reparses the returned animal, and reloads the scene without replacing
 * the context's ranch list.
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

import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 收获动物
 * 
 */
public class RanchHarvestAction extends AbstractAction {

	public RanchHarvestAction() {
		post = "land_belong=main&land_index=${land.index}&fruit_index=${fruit.index}&rekoo_killer=${self.id}&scene_type=ranch&method=fold.harvest";
	}

	@Override
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		Ranch ranch = (Ranch) context.getCurrentFarmObject();
		if (!ranch.getUserId().equals(context.getUserId())) {
			return;
		}
		if (ranch.getFruitList().size() > 0) {
			Set<String> setUserList = Config.getInstance().getAppointUserList();
			// Example: appointed users {A, B}, stealers {A}, increment fruit 2.7 gives floor 2 >
			// 0, so the harvest waits; it goes ahead once B appears among the stealers or the
			// increment floors to 0.
			if (!setUserList.isEmpty() && (!ranch.getStealers().containsAll(setUserList)) && (int) Math.floor(ranch.getIncrementFruit()) > 0) {
				return;
			}

			logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchHarvestAction.m1", context.getUserById(ranch.getUserId()), ranch.getIndex(), ranch.getType()));

			// The fruit list size is read again on every pass, not fixed before the loop starts.
			for (int i = 0; i < ranch.getFruitList().size(); i++) {
				context.getPostParamMap().put("fruit.index", String.valueOf(i));
				context.getPostParamMap().put("land.index", String.valueOf(ranch.getIndex()));
				// Both placeholders are put again before each request, so every post carries the
				// fruit index of its own pass.
				super.execute();
			}
		}
	}

	@Override
	public void process(MorphDynaBean bean) {
		String method = null;
		int returnCode = 0;
		try {
			// If reading return_code throws, method is never read and stays null, so the reply
			// goes to the failure branch.
			returnCode = JsonUtils.getIntValue(bean, "return_code");
			method = (String) JsonUtils.getValue(bean, "method");
		} catch (Exception e) {
		}
		Context context = Config.getInstance().getContext();
		FarmObject farmObject = context.getCurrentFarmObject();
		if ("fold.harvest".equals(method) && returnCode == 0) {
			try {
				ActionReturnParser.parseRanch(bean, "data.");
				logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchHarvestAction.m2", context.getUserById(farmObject.getUserId()), farmObject.getIndex(), farmObject.getType()));
			} catch (Exception ex) {
				logger.error(MessageFactory.getMessage("sunfarm.ranch.RanchHarvestAction.m3", bean), ex);
			}
		} else {
			try {
				logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchHarvestAction.m4", context.getUserById(farmObject.getUserId()), farmObject.getIndex(), farmObject.getType(), farmObject.getStatus(), JsonUtils.getStringValue(bean, "data.msg")));
			} catch (Exception e) {
			}
			try {
				ActionReturnParser.parseRanch(bean, "data.animal.");
			} catch (Exception e) {
			}

			try {
				// Passing false makes the reload refresh the cached slot objects only, leaving the
				// context's ranch list and RANCH_DRY untouched.
				new RanchScenceAction(false).execute();
			} catch (Exception ex) {
				logger.error(MessageFactory.getMessage("sunfarm.ranch.RanchHarvestAction.m5", bean), ex);
			}
		}
	}
}
