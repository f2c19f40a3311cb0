/*
 * Clears dead animals from the logged-in user's folds. execute acts only on the user's own fold,
 * and only when its status is dead and no fruit is left. For harvest type 3 it resets the fold
 * locally; otherwise it sends fold.clear. process resets status, next status and type of the
 * current fold when the reply reports success, which lets RanchBreedAction treat the fold as
 * empty.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.FarmObject;
import com.quanorix.xiaonei.sunfarm.Ranch;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 清理牧场
 */
public class RanchClearAction extends AbstractAction {

    public RanchClearAction() {
        post = "land_belong=main&method=fold.clear&scene_type=ranch&land_index=${land.index}&rekoo_killer=${self.id}"; 
    }
    
    public void execute() throws Exception {

        Context context = Config.getInstance().getContext();
        FarmObject fo = context.getCurrentFarmObject();
        
        if(!fo.getUserId().equals(context.getUserId())) {//不是自己的
            return;
        }
        // The cast assumes the current farm object is a Ranch.
        if("dead".equals(fo.getStatus())
                && ((Ranch)fo).getFruitList().isEmpty()) {
            //清理
            logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchClearAction.m1", context.getUserById(fo.getUserId()), fo.getIndex(), fo.getType()));
            // For harvest type 3 the reset is done locally and the method returns, so no request
            // is sent and process is not reached.
            if(fo.getHarvestType() == 3) {//不发请求，直接清空本地状态
                fo.setStatus(null);
                fo.setNextStatus(null);
                fo.setType(null);
                logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchClearAction.m2", context.getUserById(fo.getUserId()), fo.getIndex()));
                return;
            }
            context.getPostParamMap().put("land.index", String.valueOf(fo.getIndex()));
            super.execute();
        }
        
    }
    
    @Override
    public void process(MorphDynaBean json) {
        String method = null;
        int returnCode = -1;
        boolean success = false;
        try {
            method = (String)JsonUtils.getValue(json, "method");
            returnCode = JsonUtils.getIntValue(json, "return_code");
            // data must be the boolean true. A missing or non-boolean value leaves success false
            // through the swallowed exception, and the failure branch logs the whole reply.
            success = JsonUtils.getBooleanValue(json, "data");
        } catch (Exception e) {
        }
        Context context = Config.getInstance().getContext();
        // The reply is applied to the current farm object, so that object must still be the fold
        // the request was sent for.
        FarmObject fo = context.getCurrentFarmObject();
        if("fold.clear".equals(method)
                && returnCode == 0
                && success) {
            fo.setStatus(null);
            fo.setNextStatus(null);            
            fo.setType(null);
            logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchClearAction.m2", context.getUserById(fo.getUserId()), fo.getIndex()));             
        } else {
            logger.error(MessageFactory.getMessage("sunfarm.ranch.RanchClearAction.m3", context.getUserById(fo.getUserId()), fo.getIndex()) + ":" + json);
        }
    }
    
}
