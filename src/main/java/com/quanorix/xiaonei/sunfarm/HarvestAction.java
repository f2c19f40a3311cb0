/*
 * Harvests a ripe land owned by the user, posting its index and crop type. When an appointed-user
 * list is configured, it holds off while those users have not all stolen, more than 25 fruit
 * remain beyond fertilizer gains, and some growth is recorded. process logs success for a
 * land.harvest response with return code 0, and otherwise logs the crop and message parsed under
 * data.crop.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 收获自己土地上的果实
 * 
 *
 */
public class HarvestAction extends AbstractAction {
	public HarvestAction() {
		post = "land_belong=main&land_index=${land.index}&rekoo_killer=${self.id}&method=land.harvest&type=${harvest.type}";
	}
	
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		
		Land land = (Land)context.getCurrentFarmObject();
		
		if (!land.getUserId().equals(context.getUserId())) {
			return;
		}
		
		if ("fruit".equals(land.getStatus())) {
			Set<String> appointList = Config.getInstance().getAppointUserList();
			// Example: a totalFruit of 40.6 with 10 fertilizer fruit floors to 30, which is above
			// 25. With incrementFruit 5 and one appointed user missing from stealers, the harvest
			// waits for a later pass.
			if (!appointList.isEmpty() && 
					!land.getStealers().containsAll(appointList) &&
					(int)Math.floor(land.getTotalFruit() - land.getFertilizerIncrementFruit()) > 25  &&
					(int)Math.floor(land.getIncrementFruit()) > 0) {
				// 指定的偷菜人员还未完全偷
				return;
			}
			
			context.getPostParamMap().put("land.index", String.valueOf(land.getIndex()));
			context.getPostParamMap().put("harvest.type", land.getType());
			logger.info(MessageFactory.getMessage("sunfarm.farm.HarvestAction.m1", context.getUserById(land.getUserId()), land.getIndex(), land.getType()));
			
			super.execute();
		}
	}

	public void process(MorphDynaBean resp) {
		String method = null;
		// If reading the response fails, method stays null and the failure branch runs. The
		// default code of 0 alone never marks success.
		int returnCode = 0;
		try {
			returnCode = JsonUtils.getIntValue(resp, "return_code");
			method = (String)JsonUtils.getValue(resp, "method");
		} catch (Exception e) {}
		
		Context context = Config.getInstance().getContext();
		// The success log names the crop from the current object, not from the response.
		String cropName = context.getCurrentFarmObject().getType();

		if ("land.harvest".equals(method) && returnCode == 0) {
			try {
				Land land = ActionReturnParser.parseLand(resp, "data.");
				logger.info(MessageFactory.getMessage("sunfarm.farm.HarvestAction.m2", 
						context.getUserById(land.getUserId()), 
						land.getIndex(), cropName));
			} catch (Exception e) {
				logger.error(MessageFactory.getMessage("sunfarm.farm.HarvestAction.m3", resp), e);
			}
		} else {
			try {
				// Failure responses are parsed under data.crop. rather than data., and any parse
				// error is logged together with the raw response.
				Land land = ActionReturnParser.parseLand(resp, "data.crop.");
				logger.info(MessageFactory.getMessage("sunfarm.farm.HarvestAction.m4",
						context.getUserById(land.getUserId()),
						land.getIndex(),
						land.getType(), land.getStatus(),
						JsonUtils.getStringValue(resp, "data.msg")));
			} catch (Exception e) {
				logger.error(MessageFactory.getMessage("sunfarm.farm.HarvestAction.m5", resp), e);
			}
		}
	}

}
