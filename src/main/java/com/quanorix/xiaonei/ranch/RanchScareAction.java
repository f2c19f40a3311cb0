/*
 * Scares a friend's ranch slot when these conditions all hold: the friend is on the auto-scare
 * list, the slot is not already scared, its status is known and is neither dead nor baby, and the
 * daily scare cap is not known to be reached. Even then, the slot is scared only when its
 * increment fruit is below (total fruit − increment fruit) × the configured increment factor.
 * process parses the replies and stores in the shared CAN_SCARE and SERVER_DATE whether the server
 * reported the cap. checkCanScare reads these two values back in execute.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.ezmorph.bean.MorphDynaBean;

import org.apache.commons.lang.StringUtils;

public class RanchScareAction extends AbstractAction {

	public RanchScareAction() {
		post = "rekoo_killer=${self.id}&friend_id=${friend.id}&land_belong=main&scene_type=ranch&method=fold.friend.scare&land_index=${land.index}";
	}

	@Override
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		FarmObject farmObject = context.getCurrentFarmObject();
		if (farmObject.getUserId().equals(context.getUserId())) {
			return;
		}
		Ranch ranch = ((Ranch) farmObject);
		if (!ranch.isScare() && checkCanScare() && Config.getInstance().getAutoScareUserIdList().contains(farmObject.getUserId())) {
			// A slot whose status is unknown is never scared.
			if (null == ranch.getStatus()) {
				return;
			}
			if ("dead".equals(ranch.getStatus()) || "baby".equals(ranch.getStatus())) {
				return;
			}
			// Example: total 10, increment 2, factor 0.5 gives (10 − 2) × 0.5 = 4, and 2 < 4, so
			// the request is sent. With increment 6 the bound is (10 − 6) × 0.5 = 2, and 6 is not
			// below it, so the slot is skipped.
			double incrementExp = (ranch.getTotalFruit() - ranch.getIncrementFruit()) * Config.getInstance().getIncrement();
			if (ranch.getIncrementFruit() < incrementExp) {

				logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchScareAction.m1", context.getUserById(farmObject.getUserId()), farmObject.getIndex(), farmObject.getType()));
				// This fills ${land.index} in the post template before super.execute sends the
				// request.
				context.getPostParamMap().put("land.index", String.valueOf(farmObject.getIndex()));
				super.execute();
			}

		}
	}

	@Override
	public void process(MorphDynaBean bean) throws Exception {
		String method = null;

		try {
			method = (String) JsonUtils.getValue(bean, "method");
		} catch (Exception e) {
		}

		if ("fold.friend.scare".equals(method)) {
			Ranch ranch;
			try {
				ranch = ActionReturnParser.parseRanch(bean, "data.");
				logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchScareAction.m2", Config.getInstance().getContext().getUserById(ranch.getUserId()), ranch.getIndex(), ranch.getType()));
			} catch (Exception e) {
			}
		}

		// This block runs for every reply this action processes, whatever its method. So any
		// readable reply without the cap message sets CAN_SCARE back to true and clears
		// SERVER_DATE. If any of the three fields is missing or has another type, the block is
		// skipped and the previous state is kept.
		try {
			int returnCode = (Integer) JsonUtils.getValue(bean, "return_code");
			// server_now arrives as fractional seconds and is scaled to milliseconds for Date, so
			// 1.5 becomes 1500.
			long serverNow = (long) ((Double) JsonUtils.getValue(bean, "server_now") * 1000);
			String msg = (String) JsonUtils.getValue(bean, "data.msg");
			Context context = Config.getInstance().getContext();
			// Return code 2 with MAX_SCARE + "次" found after the first character of the message
			// marks the daily cap. Scaring stays blocked until the local date differs from this
			// server date.
			if (returnCode == 2 && StringUtils.indexOf(msg, Context.MAX_SCARE + "次") > 0) {
				context.CAN_SCARE = false;
				// The server time is formatted in the JVM's default time zone, the same zone
				// checkCanScare uses for the local date.
				context.SERVER_DATE = new SimpleDateFormat("yyyy-MM-dd").format(new Date(serverNow));
				logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchScareAction.m3", Context.MAX_SCARE));
			} else {
				context.CAN_SCARE = true;
				context.SERVER_DATE = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Scaring is allowed unless it was blocked on the server date that is
	 * still today's local date.
	 * 
	 * @return whether scaring may be attempted
	 */
	public static boolean checkCanScare() {
		Context context = Config.getInstance().getContext();
		if (context.CAN_SCARE) {
			return true;
		} else if (null != context.SERVER_DATE && !context.CAN_SCARE) {
			// With CAN_SCARE false and a date recorded, scaring is allowed again as soon as the
			// local date differs from that date.
			String localDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			return !localDate.equals(context.SERVER_DATE);
		} else {
			// With CAN_SCARE false and no date recorded, scaring stays blocked until a later reply
			// sets CAN_SCARE again.
			return false;
		}
	}
}
