/*
 * Runs a fixed chain of actions on whatever object is current in the shared context: ranch actions
 * for a Ranch, land actions otherwise. Each action decides for itself whether it applies, and any
 * exception is swallowed so the rest of the chain still runs.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.xiaonei.ranch.FeedstuffsAtcion;
import com.quanorix.xiaonei.ranch.RanchBreedAction;
import com.quanorix.xiaonei.ranch.RanchClearAction;
import com.quanorix.xiaonei.ranch.RanchHarvestAction;
import com.quanorix.xiaonei.ranch.RanchStealAction;

import java.util.LinkedList;
import java.util.List;

/**
 * 依次执行当前农场或牧场对象的各项操作
 * 
 *
 */
public class FarmMonitorGroupAction implements Action {
	private List<Action> farmActionList = new LinkedList<Action>();
	private List<Action> ranchActionList = new LinkedList<Action>();
	
	/**
	 * Actions run in insertion order, so harvest runs before clear, seed and fertilize, and steal
	 * runs last. The ranch list follows the same pattern.
	 */
	public FarmMonitorGroupAction() {
		farmActionList.add(new HarvestAction());
		farmActionList.add(new ClearAction());
		farmActionList.add(new SeedAction());
		farmActionList.add(new FertilizeAction());
		farmActionList.add(new StealAction());
		
		ranchActionList.add(new RanchHarvestAction());
		ranchActionList.add(new RanchClearAction());
		ranchActionList.add(new RanchBreedAction());
		ranchActionList.add(new FeedstuffsAtcion());
		ranchActionList.add(new RanchStealAction());
	}
	
	public void execute() throws Exception {
		// The branch is chosen from the context's current object, so the current object must be
		// set before execute is called.
		if (Config.getInstance().getContext().getCurrentFarmObject() instanceof Ranch) {
			for (Action action : ranchActionList) {
				try {
					action.execute();
				} catch (Exception e) {}
			}
		} else {
			for (Action action: farmActionList) {
				try {
					action.execute();
				} catch (Exception e) {}
			}
		}
	}
}
