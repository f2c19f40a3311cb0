/*
 * Buys items in the ranch store with gold. execute reads name, category, count and type from the
 * shared post parameter map, which the caller fills, checks an animal's price against the user's
 * money, and sends store.buy. process adds a bought animal's count to the context's baby stock, or
 * logs the server's message on failure.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;

import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 购买牧场动物
 */
public class RanchBuyAction extends AbstractAction {

    public RanchBuyAction() {
        post = "name=${buy.name}&category=${buy.category}&rekoo_killer=${self.id}&method=store.buy&type=${buy.type}&num=${buy.num}&scene_type=ranch&money_type=gold";
    }
    
    public void execute() throws Exception {
        //购买牧场动物
        Context context = Config.getInstance().getContext();
        //1、检查金币
        double gold = -1;
        String category = context.getPostParamMap().get("buy.category");
        String name = context.getPostParamMap().get("buy.name");
        // buy.num must hold an integer; a missing or non-numeric value throws here, before any
        // request is sent.
        int num = Integer.valueOf(context.getPostParamMap().get("buy.num"));
        // Only animals are priced. For any other category gold stays -1, so any money above -1
        // passes the check.
        if("baby".equals(category)) {
            // Example: a price of 200 with num 1 gives 200. Money of exactly 200 is refused,
            // because the check below is strictly greater.
            gold =  Config.getInstance().getDataMap().getBabyByName(name).getPrice() * num;
        }
        //2、购买
        if(context.SELF.getMoney() > gold) {//能购买
            super.execute();
        } else {//不能购买，提醒
            logger.info(MessageFactory.getMessage("sunfarm.farm.BuyAction.m4", context.SELF.getMoney(), name, gold));
        }

    }
    
    @Override
    public void process(MorphDynaBean json) {
        String method = null;
        int returnCode = -1;
        try {
            method = (String)JsonUtils.getValue(json, "method");    
            returnCode = JsonUtils.getIntValue(json, "return_code");
        } catch (Exception e) {
        }
        if("store.buy".equals(method) && returnCode == 0) {
            try {
                String type = JsonUtils.getStringValue(json, "params.type");
                String name = JsonUtils.getStringValue(json, "params.name");
                // The count is read as a double and cut to an int.
                int num = (int) JsonUtils.getDoubleValue(json, "params.num");                
                if("".equals(type)
                        && "baby".equals(JsonUtils.getStringValue(json, "params.category"))) {//牧场动物
                    Context context = Config.getInstance().getContext();
                    Map<String, Integer> babyMap = context.getBabyMap();
                    
                    // A name not yet in stock starts at 0, so buying 1 of it records 1.
                    int oldCount = 0;
                    if(babyMap.containsKey(name)) {
                        oldCount = babyMap.get(name);
                    }
                    babyMap.put(name, oldCount + num);                    
                    //提示购买
                    logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchBuyAction.m1", num, name));
                }
            } catch (Exception e) {
            }
        } else {
            try {
                String name = JsonUtils.getStringValue(json, "params.name");
                logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchBuyAction.m2", name, JsonUtils.getStringValue(json, "data.msg")));
            } catch (Exception e) {
            }
        }
    }
    
}
