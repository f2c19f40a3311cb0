/*
 * Runs a background thread that, while the shared context reports running, snapshots every tracked
 * farm object, sorts them so ripe and own objects come first, and passes each to doAction while
 * holding that object's lock. doAction writes the object, its owner and its index into the shared
 * context before calling any action, and the group and scene actions read those values. When an
 * object's predicted ripening time has passed, doAction marks it ripe locally and reloads that
 * owner's land or ranch scene at most once per pass. The once-per-pass rule is tracked in
 * reloadedScenceNow, which is cleared after each pass.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.ranch.RanchScenceAction;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FarmMonitor extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(FarmMonitor.class);
	
	private FarmMonitorGroupAction farmMonitorGroupAction = new FarmMonitorGroupAction();
	
	/**
	 * Holds keys "land:<userId>" or "ranch:<userId>" for scenes already reloaded in the current
	 * pass, so each owner's scene is fetched once per pass however many of their objects ripen.
	 */
	private Set<String> reloadedScenceNow = new HashSet<String>();
	
	private RanchScenceAction ranchScenceAction = new RanchScenceAction(false);
	
	private SceneAction sceneAction = new SceneAction(false);
	
	/**
	 * Puts ripe objects first. Between two ripe or two unripe objects, the user's own comes first.
	 * Between unripe objects with the same owner, those whose next status is ripe come first,
	 * earliest nextStateStartTime first, and a null time sorts after a set one. Example: the
	 * user's own unripe plot against a friend's ripe plot returns 1, so the friend's ripe plot
	 * comes first.
	 */
	static class FarmObjectComp implements Comparator<FarmObject> {
		public int compare(FarmObject o1, FarmObject o2) {
			Config config = Config.getInstance();
			Context context = config.getContext();
			
			boolean o1IsFruit = "fruit".equals(o1.getStatus());
			boolean o2IsFruit = "fruit".equals(o2.getStatus());
			
			boolean o1IsOwn = o1.getUserId().equals(context.getUserId());
			boolean o2IsOwn = o2.getUserId().equals(context.getUserId());
			if (o1IsFruit && o2IsFruit) {
				if (o1IsOwn && !o2IsOwn) {
					return -1;
				} else if (o2IsOwn && !o1IsOwn) {
					return 1;
				} else {
					return 0;
				}
			} else {
				if (o1IsFruit && !o2IsFruit) {
					return -1;
				} else if (!o1IsFruit && o2IsFruit) {
					return 1;
				} else {
					if (o1IsOwn && !o2IsOwn) {
						return -1;
					} else if (o2IsOwn && !o1IsOwn) {
						return 1;
					}
					
					boolean o1IsNextFruit = "fruit".equals(o1.getNextStatus());
					boolean o2IsNextFruit = "fruit".equals(o2.getNextStatus());
					
					if (o1IsNextFruit && o2IsNextFruit) {
						if (null == o1.getNextStateStartTime()) {
							return null == o2.getNextStateStartTime() ? 0 : 1;
						} else if (null == o2.getNextStateStartTime()) {
							return -1;
						} else {
							long fruitTime1 = o1.getNextStateStartTime().getTime();
							long fruitTime2 = o2.getNextStateStartTime().getTime();
							
							if (fruitTime1 < fruitTime2) {
								return -1;
							} else if (fruitTime1 == fruitTime2) {
								return 0;
							} else {
								return 1;
							}
						}
					} else if (o1IsNextFruit && !o2IsNextFruit) {
						return -1;
					} else if (!o1IsNextFruit && o2IsNextFruit) {
						return 1;
					} else {
						return 0;
					}
				}
			}
		}
	}
	
	public FarmMonitor() {
		super(MessageFactory.getMessage("sunfarm.FarmMonitor.thread.name",
				Config.getInstance().getEmail(), Config.getInstance().getWebsite()));
	}
	
	public void run() {
		logger.info(MessageFactory.getMessage("sunfarm.farm.FarmMonitor.m1"));
		
		FarmObjectComp farmObjectComp = new FarmObjectComp();
		Context context = Config.getInstance().getContext();
		
		while (context.isRunning()) {
			if (context.FARM_OBJECT_MAP.isEmpty()) {
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e) {}
				continue;
			}
			
			// Copies the values so that sorting and iterating never walk the shared map while
			// actions run.
			List<FarmObject> farmObjectList = new LinkedList<FarmObject>(context.FARM_OBJECT_MAP.values());
			Collections.sort(farmObjectList, farmObjectComp);
			
			for (FarmObject farmObject : farmObjectList) {
				// Other code that synchronizes on the same object cannot change it while its
				// actions run.
				synchronized (farmObject) {
					doAction(farmObject);
				}
			}
			
			farmObjectList.clear();
			// 清空
			reloadedScenceNow.clear();
			
			try {
				Thread.sleep(Config.getInstance().getMonitorSepTime());
			} catch (InterruptedException e) {}
		}// end while
	}

	public void doAction(FarmObject farmObject) {
		Context context = Config.getInstance().getContext();
		
		// Skips any object that already lists the user among its stealers.
		if (farmObject.getStealers().contains(context.getUserId())) {
			return;
		}
		
		context.setCurrentFarmObject(farmObject);
		context.setCurrentUserId(farmObject.getUserId());
		// The actions read these context values: the current object, its owner id and land.index
		// for the post template.
		context.getPostParamMap().put("land.index", String.valueOf(farmObject.getIndex()));
		
		if (farmObject instanceof Land) {
			int autoSelectType = Config.getInstance().getFarmAutoSelectType();
			
			if (farmObject.getUserId().equals(context.getUserId())) {
				// On the own user's land, auto select type EXP_LUOBO, or EXP_LUOBO_WAIT on carrot land,
				// runs the group whatever the land's status.
				if (autoSelectType == DataMap.EXP_LUOBO || (autoSelectType == DataMap.EXP_LUOBO_WAIT && "carrot".equals(farmObject.getType()))) {
					try {
						farmMonitorGroupAction.execute();
					} catch (Exception e) {}
					return;
				}
			}
			
			if ("fruit".equals(farmObject.getNextStatus())) {
				long fruitTime = 0L;
				if (null != farmObject.getNextStateStartTime()) {
					fruitTime = farmObject.getNextStateStartTime().getTime();
				}
				
				// A null next-state time leaves fruitTime at 0, so the object counts as due at
				// once. The local clock is shifted by the context's time offset before the
				// comparison.
				if (System.currentTimeMillis() - context.getTimeOffset() >= fruitTime) {
					farmObject.setStatus("fruit");
					
					String taskId = "land" + ":" + farmObject.getUserId();
					
					if (!reloadedScenceNow.contains(taskId)) {
						try {
							sceneAction.execute();
							// The key is added only after a successful execute, so a failed reload
							// is tried again for the same owner's next due object in this pass.
							reloadedScenceNow.add(taskId);
						} catch (Exception e) {}
					}
				}
			}
			
			// The action chain runs only on lands that are now marked ripe.
			if ("fruit".equals(farmObject.getStatus())) {
				try {
					farmMonitorGroupAction.execute();
				} catch (Exception e) {}
			}
		} else {
			// Every object that is not a Land is cast to Ranch, so any other kind in
			// FARM_OBJECT_MAP would throw ClassCastException.
			Ranch ranch = (Ranch) farmObject;
			
			if (ranch.getFruitList().isEmpty() && "fruit".equals(ranch.getNextStatus())) {
				long fruitTime = 0L;
				if (null != farmObject.getNextStateStartTime()) {
					fruitTime = farmObject.getNextStateStartTime().getTime();
				}
				
				if (System.currentTimeMillis() - context.getTimeOffset() >= fruitTime) {
					List<Integer> l = new LinkedList<Integer>();
					// A ranch counts as ripe once fruitList is non-empty. The list is filled with
					// totalFruit truncated to int, so 12.7 becomes 12, and the check below then
					// runs the chain.
					l.add(Integer.valueOf((int) ranch.getTotalFruit()));
					ranch.setFruitList(l);
					
					String taskId = "ranch" + ":" + farmObject.getUserId();
					if (!reloadedScenceNow.contains(taskId)) {
						try {
							ranchScenceAction.execute();
							reloadedScenceNow.add(taskId);
						} catch (Exception e) {}
					}
				}
			}
			
			if (!ranch.getFruitList().isEmpty()) {
				try {
					farmMonitorGroupAction.execute();
				} catch (Exception e) {}
			}
		}
	}
}
