/*
 * Runs a fixed sequence of fold actions on the fold the caller has set as current in the Context:
 * upgrade, clear, breed, feed, cure, friend cure when enabled, then scare. Each action works on
 * the same fold object in turn, so a dead fold reset by the clear action has no status when
 * breeding checks it in the same pass.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.xiaonei.sunfarm.Action;
import com.quanorix.xiaonei.sunfarm.Config;

import java.util.LinkedList;
import java.util.List;

/**
 * 循环牧场内部单个牧场执行操作
 */
public class LoopRanchGroupAction implements Action {

    private List<Action> actionList;
    
    public LoopRanchGroupAction() {
        actionList = new LinkedList<Action>();
        actionList.add(new RanchUpgradeAction());
        actionList.add(new RanchClearAction());
        actionList.add(new RanchBreedAction());
        actionList.add(new FeedstuffsAtcion());
        actionList.add(new RanchCureAction());
        // The help-friend setting is read once, at construction, so a later change does not alter
        // this group.
        if(Config.getInstance().isHelpFriend()) {
            actionList.add(new RanchFriendCureAction());
        }
        actionList.add(new RanchScareAction());
    }
    
    public void execute() throws Exception {
        Exception failed = null;
        for(Action action : actionList) {
            // Each action's exception is held so the remaining actions still run; the first is
            // thrown at the end for the caller's log.
            try {                
                action.execute();                
            } catch (Exception e) {
                failed = null == failed ? e : failed;
            }
        }
        if(null != failed) {
            throw failed;
        }
    }

    /**
     * A null action is ignored; any other is appended and runs after the scare action.
     */
    public void addAction(Action a) {
        if(null != a) {
            actionList.add(a);
        }
    }
    
}
