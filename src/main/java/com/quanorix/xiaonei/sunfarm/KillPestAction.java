/*
 * Removes pests from the user's own land. execute sends one land.kill_pest request per pest
 * counted on the current farm object, filling ${land.index} in the post template. process logs the
 * land that the server returns.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import net.sf.ezmorph.bean.MorphDynaBean;

public class KillPestAction extends AbstractAction {
	
	public KillPestAction() {
		this.post = "method=land.kill_pest&land_index=${land.index}&land_belong=main&rekoo_killer=${self.id}";
	}

	@Override
	public void execute() throws Exception {
		Context context = Config.getInstance().getContext();
		FarmObject fo = context.getCurrentFarmObject();
		// Only land owned by the logged-in user is handled here; a friend's land in the current
		// farm object is left alone.
		if(!fo.getUserId().equals(context.getUserId())) {
			return;
		}
		// The pest count sets how many kill requests are sent, so a count of 3 gives three calls
		// to super.execute.
		int pestCount = ((Land) fo).getPestCount(); 
		if(pestCount <= 0) {
			return;
		}
		logger.info(MessageFactory.getMessage("sunfarm.farm.KillPestAction.m1", context.getUserById(fo.getUserId()), fo.getIndex()));
		for(int i = 0; i < pestCount; i++) {
			context.getPostParamMap().put("land.index", String.valueOf(fo.getIndex()));
			super.execute();
		}
	}

	@Override
	public void process(MorphDynaBean result) {
		String method = null;
		// If the field is missing, method stays null, so nothing is logged.
		try {method = (String) JsonUtils.getValue(result, "method");} catch(Exception e) {}
		if("land.kill_pest".equals(method)) {
			Land land;
			try {
				land = ActionReturnParser.parseLand(result, "data.");
				logger.info(MessageFactory.getMessage("sunfarm.farm.KillPestAction.m2", Config.getInstance().getContext().getUserById(land.getUserId()), land.getIndex()));
			} catch(Exception e) {}
		}
	}

}
