package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.ezmorph.bean.MorphDynaBean;

import org.apache.commons.lang.StringUtils;

/**
 * 给autoPest.users中好友的土地放虫
 */
public class PutPestAction extends AbstractAction {

	public PutPestAction() {
		post = "method=land.friend.put_pest&land_belong=main&rekoo_killer=${self.id}&friend_id=${friend.id}&land_index=${land.index}";
	}

	/**
	 * Puts one pest on a friend's growing crop when the owner is on the auto-pest list, the own
	 * user has not put one there yet, and the daily cap is not in force.
	 */
	@Override
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		FarmObject farmObject = context.getCurrentFarmObject();
		// checkCanPutPest is evaluated last, only for friends on the list.
		if (farmObject.getUserId().equals(context.getUserId())
				|| !Config.getInstance().getAutoPestUserIdList().contains(farmObject.getUserId()) || !checkCanPutPest()) {
			return;
		}
		// Only land objects may reach here; any other FarmObject fails this cast.
		Land land = (Land) farmObject;
		if (null == land.getType() || null == land.getStatus() || "dead".equals(land.getStatus())
				|| land.getPesterList().contains(context.getUserId())) {
			return;
		}
		logger.info(MessageFactory.getMessage("sunfarm.farm.PutPestAction.m1", context.getUserById(land.getUserId()), land.getIndex()));
		// Fills ${land.index}. The other placeholders come from the shared parameter map.
		context.getPostParamMap().put("land.index", String.valueOf(land.getIndex()));
		super.execute();
	}

	@Override
	public void process(MorphDynaBean bean) {
		String method = null;
		// method stays null when absent, and the success log is skipped.
		try {
			method = (String) JsonUtils.getValue(bean, "method");
		} catch (Exception e) {
		}
		if ("land.friend.put_pest".equals(method)) {
			try {
				Land land = ActionReturnParser.parseLand(bean, "data.");
				logger.info(MessageFactory.getMessage("sunfarm.farm.PutPestAction.m2", Config.getInstance().getContext().getUserById(land.getUserId()), land.getIndex()));
			} catch (Exception e) {
			}
		}
		try {
			int returnCode = (Integer) JsonUtils.getValue(bean, "return_code");
			// server_now is seconds with a fraction, for example 1700000000.5 becomes
			// 1700000000500 ms.
			long serverNow = (long) ((Double) JsonUtils.getValue(bean, "server_now") * 1000);
			String msg = (String) JsonUtils.getValue(bean, "data.msg");
			Context context = Config.getInstance().getContext();
			// Return code 2 with "100次" in the message marks the daily cap; putting pests stays
			// blocked until the local date differs from this server date.
			if (returnCode == 2 && StringUtils.indexOf(msg, Context.MAX_PEST + "次") > 0) {
				context.CAN_PUT_PEST = false;
				// Formatted in the local time zone, the same way checkCanPutPest formats today.
				context.SERVER_DATE = new SimpleDateFormat("yyyy-MM-dd").format(new Date(serverNow));
				logger.info(MessageFactory.getMessage("sunfarm.farm.PutPestAction.m3", Context.MAX_PEST));
			} else {
				// Any other reply, including success, allows putting pests again.
				context.CAN_PUT_PEST = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Putting pests is allowed unless it was blocked on the server date that is still today's
	 * local date.
	 */
	public static boolean checkCanPutPest() {
		Context context = Config.getInstance().getContext();
		if (context.CAN_PUT_PEST) {
			return true;
		} else if (null != context.SERVER_DATE) {
			return !new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(context.SERVER_DATE);
		}
		// Reached only when blocked with no server date recorded, which stays blocked.
		return false;
	}
}
