package com.quanorix.xiaonei.sunfarm;

import java.util.LinkedList;
import java.util.List;

public class LoopLandGroupAction implements Action {
	
	private List<Action> actionList = new LinkedList<Action>();
	
	/**
	 * Order matters: land is created, cleared, seeded, watered and fertilized before pests are
	 * handled. The help-friend actions are chosen once, here.
	 */
	public LoopLandGroupAction() {
		actionList.add(new LandCreateAction());
		actionList.add(new ClearAction());
		actionList.add(new SeedAction());
		actionList.add(new WaterAction());
		actionList.add(new FertilizeAction());
		actionList.add(new KillPestAction());
		if(Config.getInstance().isHelpFriend()) {
			actionList.add(new FriendKillPestAction());
			actionList.add(new FriendWaterAction());
		}
		actionList.add(new PutPestAction());
	}

	@Override
	public void execute() throws Exception {
		// One failing action never stops the ones after it; the first failure is thrown at the
		// end for the caller's log.
		Exception failed = null;
		for(Action action : actionList) {
			try {
				action.execute();
			} catch(Exception e) {
				failed = null == failed ? e : failed;
			}
		}
		if(null != failed) {
			throw failed;
		}
	}
	
	public void addAction(Action action) {
		if(null != action) {
			actionList.add(action);
		}
	}
}
