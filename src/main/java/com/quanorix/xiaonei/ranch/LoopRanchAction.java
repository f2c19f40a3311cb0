/*
 * Runs one pass over the ranch of the user currently shown in the Context. It may first claim the
 * daily gift. It then waters and refreshes the package of the user's own ranch, or waters a
 * friend's ranch. Finally it visits each fold in the context's ranch list, makes it the current
 * farm object and runs the fold action group on it. Each step catches and logs its own exception,
 * so one failing step does not stop the later ones.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.Ranch;
import com.quanorix.xiaonei.sunfarm.TaskEverydayAction;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 逻辑： 1、获取用农场数据  2、判断其中的牧场是否在繁殖中     3、判断牧场的状态，如果有异常处理   4 繁殖
 */
public class LoopRanchAction extends AbstractAction {
    
    /**
     * The sub-actions are created once with this object and reused on every pass.
     */
    private RanchFriendWaterAction ranchFriendWaterAction = new RanchFriendWaterAction();
    
    private RanchWaterAction ranchWaterAction = new RanchWaterAction();
    
    private LoopRanchGroupAction loopRanchGroupAction = new LoopRanchGroupAction();
    
    private PackageAction packageAction = new PackageAction();
    
    private TaskEverydayAction taskEverydayAction = new TaskEverydayAction();
    
    public LoopRanchAction() {
        
    }
    
    public void execute() throws Exception {
        // This action sends no request of its own: execute calls process directly with no reply.
        process(null);
    }
    
    public void process(MorphDynaBean json) {
        
        // The gift is claimed only when isAutoGetGift is true and isStartFarm is false.
        if(Config.getInstance().isAutoGetGift()
                && !Config.getInstance().isStartFarm()) { 
            //领取牧场每日礼包
            try {
                taskEverydayAction.execute();
            } catch(Exception e1) {
                logger.info(MessageFactory.getMessage("sunfarm.ranch.LoopRanchAction.m1"));
            }
        }
        
        Context context = Config.getInstance().getContext();
        if(context.isCurrentSelf()) {//自己的农场  true表示是自己
            try {
                ranchWaterAction.execute();
            } catch(Exception e) {
                logger.info(MessageFactory.getMessage("sunfarm.ranch.LoopRanchAction.m2", context.getCurrentUser()));
            }
            //更新背包
            try {
                // On the user's own ranch the package refresh runs before the fold loop, so the
                // feedstuff and baby maps read by feeding and breeding are current in this pass.
                packageAction.execute();
            } catch(Exception e) {
                logger.error(MessageFactory.getMessage("sunfarm.farm.CheckPackageAction.m2"), e);
            }
        } else {
            //浇别人的水
            try {
                ranchFriendWaterAction.execute();
            } catch(Exception e) {
                logger.info(MessageFactory.getMessage("sunfarm.ranch.LoopRanchAction.m2", context.getCurrentUser()));
            }            
        }
        
        for(Ranch ranch : context.getRanchList()) {
            // The current farm object and land.index are shared context state that the group's
            // actions read. Holding the fold's lock keeps other code that synchronizes on the same
            // Ranch out while the group runs.
            synchronized(ranch) {
                context.setCurrentFarmObject(ranch);
                //设置参数
                context.getPostParamMap().put("land.index", String.valueOf(ranch.getIndex()));
                try {
                    // An exception from the group is logged with the fold's owner and index, and
                    // the loop moves on to the next fold.
                    loopRanchGroupAction.execute();
                } catch(Exception e) {
                    logger.error(MessageFactory.getMessage("sunfarm.ranch.LoopRanchAction.m3", context.getUserById(ranch.getUserId()), ranch.getIndex()));
                }                
            }
        }
        
    }
}
