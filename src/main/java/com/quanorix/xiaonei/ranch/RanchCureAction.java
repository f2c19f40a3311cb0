/*
 * Cures a fold of the logged-in user when its Ranch reports isScare, sending fold.cure with the
 * fold's index. process logs the fold parsed from the reply's data section and swallows any parse
 * error.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;
import com.quanorix.xiaonei.sunfarm.ActionReturnParser;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.FarmObject;
import com.quanorix.xiaonei.sunfarm.Ranch;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 治疗
 */
public class RanchCureAction extends AbstractAction {

    public RanchCureAction() {
        post = "land_belong=main&method=fold.cure&scene_type=ranch&land_index=${land.index}&rekoo_killer=${self.id}"; 
    }
    
    public void execute() throws Exception {

        Context context = Config.getInstance().getContext();
        FarmObject fo = context.getCurrentFarmObject();
        
        if(!fo.getUserId().equals(context.getUserId())) {//不是自己的
            return;
        }
        // The cast assumes the current farm object is a Ranch; any other type throws here, before
        // a request is built.
        Ranch ranch = (Ranch)fo;
        if(ranch.isScare()) {
            logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchCureAction.m1", context.getUserById(fo.getUserId()), ranch.getIndex(), ranch.getType()));
            context.getPostParamMap().put("land.index", String.valueOf(fo.getIndex()));
            super.execute();
        }
        
    }
    
    @Override
    public void process(MorphDynaBean json) {
        String method = null;
        try {
            method = (String)JsonUtils.getValue(json, "method");
        } catch (Exception e) {
        }
        // Only fold.cure replies are handled; a reply without a method field leaves method null
        // and is skipped.
        if("fold.cure".equals(method)) {
            try {
                //解析返回信息，更新操作之后的牧场
                Ranch ranch = ActionReturnParser.parseRanch(json, "data.");
                logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchCureAction.m2", Config.getInstance().getContext().getUserById(ranch.getUserId()), ranch.getIndex(), ranch.getType()));
                
            } catch (Exception e) {
            }            
        }
    }
    
}
