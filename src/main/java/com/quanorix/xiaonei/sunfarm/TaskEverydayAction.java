package com.quanorix.xiaonei.sunfarm;

import com.quanorix.sunfarm.MessageFactory;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 登陆时检查是否可以每天登陆领取
 * 
 * 
 */
public class TaskEverydayAction extends AbstractAction {
	public TaskEverydayAction() {
		this.post = "method=task.everyday_login&rekoo_killer=${self.id}";
	}

	@Override
	public void execute() throws Exception {
		Context c = Config.getInstance().getContext();
		// The flag is set after the first response or empty result, so the request is sent at most
		// once per context.
		if (!c.TASK_OK) {
			logger.info(MessageFactory.getMessage("sunfarm.farm.TaskEverydayAction.m1"));
			super.execute();
		}
	}

	@Override
	public void doResultIsNull() {
		// Set even with no result, so an empty response is not retried.
		Config.getInstance().getContext().TASK_OK = true;
	}

	@Override
	public void process(MorphDynaBean result) {
		Config.getInstance().getContext().TASK_OK = true;
	}
}
