package com.quanorix.xiaonei.sunfarm;

import com.quanorix.xiaonei.ranch.LoopRanchAction;
import com.quanorix.xiaonei.ranch.RanchGetHarvestAction;
import com.quanorix.xiaonei.ranch.RanchScenceAction;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一轮业务：依次处理自己和需要处理的好友的农场与牧场，最后查看自己的仓库
 */
public class MainAction implements Action {
	private static final Logger logger = LoggerFactory.getLogger(MainAction.class);

	private SceneAction sceneAction = new SceneAction();

	private LoopLandAction loopLandAction = new LoopLandAction();

	private RanchScenceAction ranchScenceAction = new RanchScenceAction();

	private LoopRanchAction loopRanchAction = new LoopRanchAction();

	private GetHarvestAction getHarvestAction = new GetHarvestAction();

	private RanchGetHarvestAction ranchGetHarvestAction = new RanchGetHarvestAction();

	@Override
	public void execute() throws Exception {
		Config config = Config.getInstance();
		Context context = config.getContext();
		// The own account first, then the friends that stealing, helping, auto pest or auto scare
		// call for.
		List<String> userIds = new ArrayList<String>();
		// The own account is always first, so its farm and ranch are handled before any friend's.
		userIds.add(context.getUserId());
		// The own id is skipped here so it is not processed twice if it appears in the friend
		// list.
		for (String userId : context.getFriendList().keySet()) {
			if (!userId.equals(context.getUserId())
					&& (config.isStealFriend() || config.isHelpFriend() || config.getAutoPestUserIdList().contains(userId)
							|| config.getAutoScareUserIdList().contains(userId))) {
				userIds.add(userId);
			}
		}
		for (String userId : userIds) {
			// Checked once per user, so a stop takes effect between users, never halfway through
			// one.
			if (!context.isRunning()) {
				return;
			}
			context.setCurrentUserId(userId);
			if (config.isStartFarm()) {
				run(sceneAction);
				run(loopLandAction);
			}
			if (config.isStartRanch()) {
				run(ranchScenceAction);
				run(loopRanchAction);
			}
		}
		// Reached only when the loop finished without a stop.
		context.setSelfId();
		if (context.isRunning()) {
			run(getHarvestAction);
			run(ranchGetHarvestAction);
		}
	}

	/**
	 * Each failure is logged under the action's class name and swallowed, so the next action still
	 * runs.
	 */
	private void run(Action action) {
		try {
			action.execute();
		} catch (Exception e) {
			logger.error(action.getClass().getSimpleName(), e);
		}
	}
}
