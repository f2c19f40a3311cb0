/*
 * Runs one round over the current farm. It optionally does the daily task, checks the package only
 * on the user's own farm, then runs the land action group for each land. Failures in each step are
 * logged or ignored, so the loop always reaches the remaining lands.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.sunfarm.MessageFactory;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 
 * 针对每一块地做相应的处理
 * 
 */
public class LoopLandAction extends AbstractAction {
	
	private TaskEverydayAction taskEverydayAction = new TaskEverydayAction();
	
	private LoopLandGroupAction groupAction = new LoopLandGroupAction();
	
	private CheckPackageAction checkPackageAction = new CheckPackageAction();
	
	@Override
	public void execute() throws Exception {
		// Sends no request of its own; execute only runs process with null.
		process(null);
	}

	@Override
	public void process(MorphDynaBean result) {
		//check every day task 检测每一天的任务
		if(Config.getInstance().isAutoGetGift()) {
			try {
				taskEverydayAction.execute();
			} catch(Exception e) {
				logger.info(MessageFactory.getMessage("sunfarm.farm.LoopLandAction.m1"));
			}
		}
		//当前是不是自己的农场
		Context context = Config.getInstance().getContext();
		if(context.getCurrentUserId().equals(context.getUserId())) {
			try {
				//检测包裹
				checkPackageAction.execute();
			} catch(Exception e) {
			}
		}
		for(Land l : context.getLandList()) {
			//在每一个土地上加上锁
			synchronized (l) {
				//设置当前的农场对象
				context.setCurrentFarmObject(l);
				// The land group's actions fill ${land.index} from this map, so it must be set
				// before groupAction runs.
				context.getPostParamMap().put("land.index", String.valueOf(l.getIndex()));
				try {
					//对每一块土地执行动作组
					groupAction.execute();
				} catch(Exception e) {
					logger.error(MessageFactory.getMessage("sunfarm.farm.LoopLandAction.m2", context.getUserById(l.getUserId()), l.getIndex()));
				}
			}
		}
	}

	
}
