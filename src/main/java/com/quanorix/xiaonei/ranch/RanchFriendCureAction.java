/*
 * Sends a friend-cure request for the current ranch slot, but only when the slot belongs to
 * another user, is marked scared, and the logged-in user is not among its scarers. execute applies
 * these checks and puts the slot index into the shared post parameter map, and the superclass then
 * sends the templated post. process handles only replies whose method is fold.friend.cure, parses
 * the returned slot and logs it.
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

import net.sf.ezmorph.bean.MorphDynaBean;

public class RanchFriendCureAction extends AbstractAction {

	public RanchFriendCureAction() {
		post = "land_belong=main&method=fold.friend.cure&scene_type=ranch&land_index=${land.index}&rekoo_killer=${self.id}&friend_id=${friend.id}";
	}

	@Override
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		FarmObject farmObject = context.getCurrentFarmObject();
		// Own slots are skipped: the slot owner id is compared with the logged-in user id.
		if (farmObject.getUserId().equals(context.getUserId())) {
			return;
		}
		Ranch ranch = ((Ranch) farmObject);
		if (!ranch.isScare() || ranch.getScarers().contains(context.getUserId())) {
			return;
		}
		logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchFriendCureAction.m1", context.getUserById(farmObject.getUserId()), ranch.getIndex(), ranch.getType()));
		// This entry fills the ${land.index} placeholder in the post template, so it has to be put
		// before super.execute.
		context.getPostParamMap().put("land.index", String.valueOf(farmObject.getIndex()));
		super.execute();
	}

	@Override
	public void process(MorphDynaBean bean) {
		String method = null;

		try {
			method = (String) JsonUtils.getValue(bean, "method");
		} catch (Exception e) {
		}

		// Replies for other methods are ignored, and so are replies whose method can't be read,
		// since method then stays null.
		if (!"fold.friend.cure".equals(method)) {
			return;
		}
		Ranch ranch;
		try {
			// If the reply fails to parse, nothing is logged and the cached slot is left as it
			// was.
			ranch = ActionReturnParser.parseRanch(bean, "data.");
			logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchFriendCureAction.m2", Config.getInstance().getContext().getUserById(ranch.getUserId()), ranch.getIndex(), ranch.getType()));
		} catch (Exception e) {
		}
	}

}
