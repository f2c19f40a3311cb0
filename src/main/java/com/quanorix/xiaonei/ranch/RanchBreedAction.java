/*
 * Breeds a young animal into an empty fold of the logged-in user. execute picks the animal and
 * buys one through RanchBuyAction when the baby stock lacks it. It sends fold.breed only if the
 * stock then holds the animal, passing the chosen name in the seed.type post parameter. process
 * reads the reply's main section and refreshes or creates the cached Ranch objects in the
 * context's FARM_OBJECT_MAP. It then marks the bred fold young and counts the baby stock down by
 * one.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;
import com.quanorix.xiaonei.sunfarm.ActionReturnParser;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.DataMap;
import com.quanorix.xiaonei.sunfarm.FarmObject;
import com.quanorix.xiaonei.sunfarm.Ranch;

import java.util.Map;
import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 繁殖
 */
public class RanchBreedAction extends AbstractAction {

    private RanchBuyAction ranchBuyAction;
    
    public RanchBreedAction() {
        post = "land_belong=main&num=${seed.num}&method=fold.breed&type=${seed.type}&rekoo_killer=${self.id}&scene_type=ranch";
        ranchBuyAction = new RanchBuyAction();        
    }
    
    public void execute() throws Exception {

        Context context = Config.getInstance().getContext();
        FarmObject fo = context.getCurrentFarmObject();
        if(!fo.getUserId().equals(context.getUserId())) {
            return;
        }
        // Only a fold with no status counts as empty; any status, including dead, means nothing is
        // bred.
        if(null != fo.getStatus()) {
            return;
        }
        //开始繁殖
        String seed = null;
        DataMap dataMap = Config.getInstance().getDataMap();//读取配置数据
        // Choice order: with isAutoSelect, DataMap picks the animal for the ranch level.
        // Otherwise, or when that returns null, the first stocked baby is used if isSeedLeft is
        // set and the stock is not empty. Failing that, the configured animal is used, swapped for
        // the level's animal when DataMap does not know it or its level is above the ranch level.
        // Example: a configured animal that needs level 5 on a level-3 ranch becomes the level-3
        // animal.
        if(Config.getInstance().isAutoSelect()) {
            seed = dataMap.getBabyByLevel(context.SELF.getRanchLevel());
        }
        if(null == seed) {
            if(Config.getInstance().isSeedLeft()
                    && !context.getBabyMap().isEmpty()) {
                seed = context.getBabyMap().keySet().iterator().next();
            } else {
                seed = Config.getInstance().getAutoAnimal();
                if(!dataMap.containsBaby(seed) || dataMap.getLevelByBabyName(seed) > context.SELF.getRanchLevel()) {
                    seed = dataMap.getBabyByLevel(context.SELF.getRanchLevel());
                }
            }
        }

        // If the chosen animal is not in stock, isSeedLeft with a non-empty stock switches to the
        // first stocked baby rather than buying.
        if(!context.getBabyMap().containsKey(seed)) {
            //如果没有则购买
            if(Config.getInstance().isSeedLeft()
                    && !context.getBabyMap().isEmpty()) {
                seed = context.getBabyMap().keySet().iterator().next();
            } else {
                // An empty buy.type together with category baby is what RanchBuyAction.process
                // checks before adding the bought count to the baby stock.
                context.getPostParamMap().put("buy.type", "");
                context.getPostParamMap().put("buy.category", "baby");
                context.getPostParamMap().put("buy.num", "1");
                context.getPostParamMap().put("buy.name", seed);
                ranchBuyAction.execute();
            }

        }
        
        // Checked again because only a successful buy adds the animal to the baby map; if the buy
        // is refused or fails, nothing is bred.
        if(context.getBabyMap().containsKey(seed)) {
            context.getPostParamMap().put("land.index", String.valueOf(fo.getIndex()));
            context.getPostParamMap().put("seed.num", "1");
            context.getPostParamMap().put("seed.type", seed);
            logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchBreedAction.m1", context.getUserById(fo.getUserId()), fo.getIndex(), seed));
            super.execute();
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
        Context context = Config.getInstance().getContext();
        if("fold.breed".equals(method)
                && returnCode == 0) {
            try {
                Map main = JsonUtils.getMapValue(json, "data.main");
                FarmObject fo = context.getCurrentFarmObject();
                // Each key of data.main is a fold index held as a string. The cache key joins
                // "ranch:", the current user id and that index, so user 42, fold "3" gives
                // "ranch:42-3".
                for(Map.Entry<Object, Object> entry : (Set<Map.Entry<Object, Object>>)main.entrySet()) {
                    
                    Object index = entry.getKey();
                    String key = "ranch:" + context.getCurrentUserId() + "-" + (String)index;
                    Object value = null;
                    // A null entry means the fold is empty. A cached fold is reset, and an unknown
                    // one is cached as a new Ranch holding only its index and user id.
                    if(null == entry.getValue()) {
                        value = context.FARM_OBJECT_MAP.get(key);
                        if(null == value) {
                            FarmObject newFarmObject = new Ranch();
                            newFarmObject.setIndex(Integer.parseInt((String)index));
                            newFarmObject.setUserId(context.getCurrentUserId());
                            context.FARM_OBJECT_MAP.put(key, newFarmObject);
                        } else {
                            ((FarmObject)value).setStatus(null);
                            ((FarmObject)value).setNextStatus(null);   
                            ((FarmObject)value).setType(null);
                        }
                    }
                    else {
                        FarmObject newFarmObject = null;
                        if(!context.FARM_OBJECT_MAP.containsKey(key)) {
                            newFarmObject = new Ranch();
                            newFarmObject.setIndex(Integer.parseInt((String)index));
                            newFarmObject.setUserId(context.getCurrentUserId());
                        } else {
                            newFarmObject = context.FARM_OBJECT_MAP.get(key);                            
                        }
                        // The parsed Ranch replaces whatever was cached under the key. The current
                        // farm object is switched for the parse and restored to the bred fold
                        // after the loop.
                        context.setCurrentFarmObject(newFarmObject);
                        //更新新的牧场数据
                        Ranch ranch = ActionReturnParser.parseRanch(entry.getValue(), "");
                        context.FARM_OBJECT_MAP.put(key, ranch); 
                    }
                }
                // If the bred fold still has no type, it is marked locally with the requested
                // animal and status young.
                if(null == fo.getType()) {
                    fo.setType(context.getPostParamMap().get("seed.type"));
                    fo.setStatus("young");
                }
                
                context.setCurrentFarmObject(fo);
                //更新容器
                Map<String, Integer> babyMap = context.getBabyMap();
                // Same count-down as feeding: a count of 1 removes the key, and 2 becomes 1.
                if(babyMap.containsKey(fo.getType())) {
                    Integer i = babyMap.get(fo.getType());
                    if(i-1<=0) {
                        babyMap.remove(fo.getType());
                    } else {
                        babyMap.put(fo.getType(), i - 1); 
                    }
                }
                logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchBreedAction.m2", context.getUserById(fo.getUserId()), fo.getIndex(), fo.getType()));
            } catch (Exception e) {
            }            
        } else {
            // Return code 2 drops the requested animal from the baby stock, so it is not picked
            // from stock again.
            if(returnCode == 2) {//移除不存在的种子
                context.getBabyMap().remove(context.getPostParamMap().get("seed.type"));
            }
            try {
                logger.info(MessageFactory.getMessage("sunfarm.ranch.RanchBreedAction.m3", context.SELF, context.getPostParamMap().get("land.index"), context.getPostParamMap().get("seed.type"), returnCode,
                        JsonUtils.getStringValue(json, "data.msg")));                
            } catch (Exception e) {
            }
        }
    }
    
}
