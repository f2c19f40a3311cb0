/*
 * Buys one more ranch plot for the logged-in user when auto-upgrade is enabled and the level and
 * gold conditions hold. execute checks these conditions before sending. process treats the call as
 * successful only when return_code is 0 and data is true. It then appends a new Ranch, numbered
 * one past the current list size, to both the ranch list and FARM_OBJECT_MAP.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.Ranch;

import net.sf.ezmorph.bean.MorphDynaBean;

public class RanchUpgradeAction extends AbstractAction {
	public RanchUpgradeAction() {
		this.post = "land_belong=main&rekoo_killer=${self.id}&scene_type=ranch&method=fold.upgrade";
	}

	@Override
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		if (!Config.getInstance().isRanchAutoUpgrade() || !context.isCurrentSelf())
			return;
		int currentLandSize = context.getRanchList().size();
		// Turns the plot count into a key for CREATE_RANCH_CONDITION: with DEFAULT_RANCH_COUNT of
		// N, owning N plots looks up key 1 and owning N+1 plots looks up key 2.
		currentLandSize = currentLandSize - Context.DEFAULT_RANCH_COUNT + 1;
		int[] data = context.CREATE_RANCH_CONDITION.get(currentLandSize);
		if (null == data) {
			return;
		}
		if (context.getRanchList().size() >= Context.DEFAULT_RANCH_COUNT + context.CREATE_RANCH_CONDITION.size())
			return;
		// data[0] is a minimum ranch level and data[1] a gold threshold that must be exceeded with
		// 5000 to spare; e.g. with data[1]=20000, money must be above 25000.
		if (context.SELF.getRanchLevel() < data[0] || context.SELF.getMoney() - 5000 <= data[1])
			return;
		logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchUpgradeAction.m1", context.getCurrentUser(), Integer.valueOf(context.getRanchList().size() + 1)));

		super.execute();
	}

	@Override
	public void process(MorphDynaBean ret) throws Exception {
		// These defaults mean failure, so if either field is missing or unreadable, the else
		// branch logs the raw reply.
		int returnCode = 1;
		boolean ok = false;
		try {
			returnCode = JsonUtils.getIntValue(ret, "return_code");
			ok = JsonUtils.getBooleanValue(ret, "data");
		} catch (Exception ex) {
			// do nothing!
		}
		Context context = Config.getInstance().getContext();
		if (ok && returnCode == 0) {
			logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchUpgradeAction.m2", context.getCurrentUser()));
			Ranch ranch = new Ranch();
			// The index is size+1 read before the add, matching the "ranch:<user>-<index>" key
			// that RanchWaterAction also uses.
			ranch.setIndex(context.getRanchList().size() + 1);
			ranch.setUserId(context.getCurrentUserId());
			String objectKey = "ranch:" + ranch.getUserId() + "-" + ranch.getIndex();
			context.FARM_OBJECT_MAP.put(objectKey, ranch);
			context.getRanchList().add(ranch);
		} else {
			logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchUpgradeAction.m3", context.getCurrentUser(), ret));
		}
	}
}
