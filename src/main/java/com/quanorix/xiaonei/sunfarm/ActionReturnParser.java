/*
 * Maps one plot's JSON state onto the Land or Ranch that the context currently points at, so
 * callers must set the current farm object before calling. Each field is read from prefix plus a
 * key name, so an object nested in a larger reply can be parsed in place. A null prefix counts as
 * empty. The same object is filled and returned, not a new one. Any read failure is rethrown,
 * leaving the object partly updated, and is logged only when debug logging is on.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解析Callback方法返回的处理方法
 * 
 * 
 */
public class ActionReturnParser {
    private static final Logger logger = LoggerFactory.getLogger(ActionReturnParser.class);
    
    /**
     * 解析土地信息
     * 
     * @param obj
     * @param prefix
     * @return
     * @throws Exception
     */
    public static Land parseLand(Object obj, String prefix) throws Exception {
        try {
            prefix = StringUtils.defaultString(prefix);
            // If the current object is not a Land, the cast throws, and that error is handled like
            // any other read failure.
            Land land = (Land) Config.getInstance().getContext().getCurrentFarmObject();
            land.setNextStatus((String) JsonUtils.getValue(obj, prefix + "next_state"));
            land.setStatus(JsonUtils.getStringValue(obj, prefix + "state"));
            land.setType(JsonUtils.getStringValue(obj, prefix + "crop_type"));
            land.setIncrementFruit(JsonUtils.getDoubleValue(obj, prefix + "increment_fruit"));
            land.setPestCount(JsonUtils.getIntValue(obj, prefix + "pest"));
            land.setFertile(JsonUtils.getIntValue(obj, prefix + "fertile"));
            land.setPesterList(JsonUtils.getSetValue(obj, prefix + "pester"));
            land.setStealers(JsonUtils.getSetValue(obj, prefix + "stealer"));
            land.setSeason(JsonUtils.getIntValue(obj, prefix + "season"));
            land.setNextStateStartTime(JsonUtils.getDateValue(obj, prefix + "next_state_start_time"));
            land.setStartTime(JsonUtils.getDateValue(obj, prefix + "start_time"));
            land.setStateStartTime(JsonUtils.getDateValue(obj, prefix + "state_start_time"));
            land.setStealers(JsonUtils.getSetValue(obj, prefix + "stealer"));
            land.setTotalFruit(JsonUtils.getDoubleValue(obj, prefix + "total_fruit"));
            land.setWater(JsonUtils.getIntValue(obj, prefix + "water"));
            land.setCaughtStealer(JsonUtils.getSetValue(obj, prefix + "caught_stealer"));
            land.setMouseer(JsonUtils.getSetValue(obj, prefix + "mouseer"));
            land.setMouse(JsonUtils.getIntValue(obj, prefix + "mouse"));
            land.setFertilizerIncrementFruit(JsonUtils.getDoubleValue(obj, prefix + "fertilizer_increment_fruit"));
            return land;
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.error(MessageFactory.getMessage("sunfarm.farm.actionreturnparser.m1"), e);
            }
            throw e;
        }
    }
    
    /**
     * 解析牧场的信息
     * 
     * @param obj
     * @param prefix
     * @return
     * @throws Exception
     */
    public static Ranch parseRanch(Object obj, String prefix) throws Exception {
        try {
            prefix = StringUtils.defaultString(prefix);
            // As in parseLand, the current object must already be a Ranch, or the cast throws into
            // the catch below.
            Ranch ranch = (Ranch) Config.getInstance().getContext().getCurrentFarmObject();
            ranch.setNextStatus(JsonUtils.getStringValue(obj, prefix + "next_state"));
            ranch.setStatus(JsonUtils.getStringValue(obj, prefix + "state"));
            ranch.setType(JsonUtils.getStringValue(obj, prefix + "animal_type"));
            ranch.setIncrementFruit(JsonUtils.getDoubleValue(obj, prefix + "increment_fruit"));
            ranch.setScare(JsonUtils.getBooleanValue(obj, prefix + "is_scare"));
            ranch.setScarers(JsonUtils.getSetValue(obj, prefix + "scarer"));
            ranch.setStealers(JsonUtils.getSetValue(obj, prefix + "stealer"));
            ranch.setSeason(JsonUtils.getIntValue(obj, prefix + "season"));
            ranch.setNextStateStartTime(JsonUtils.getDateValue(obj, prefix + "next_state_start_time"));
            ranch.setStartTime(JsonUtils.getDateValue(obj, prefix + "start_time"));
            ranch.setStateStartTime(JsonUtils.getDateValue(obj, prefix + "state_start_time"));
            ranch.setStealers(JsonUtils.getSetValue(obj, prefix + "stealer"));
            ranch.setTotalFruit(JsonUtils.getDoubleValue(obj, prefix + "total_fruit"));
            // is_feed is numeric, and any positive value counts as fed.
            ranch.setFeed(JsonUtils.getIntValue(obj, prefix + "is_feed") > 0);
            ranch.setFruitList(JsonUtils.getListValue(obj, prefix + "auto_harvest"));
            ranch.setCaughtStealer(JsonUtils.getSetValue(obj, prefix + "caught_stealer"));
            // When auto_harvest lists no amounts but the animal is in the fruit state, one entry
            // of total_fruit rounded down is used, e.g. 12.7 gives [12].
            if (ranch.getFruitList().isEmpty() && "fruit".equals(ranch.getStatus())) {
                List<Integer> fruitList = new ArrayList<Integer>();
                fruitList.add((int) Math.floor(ranch.getTotalFruit()));
                ranch.setFruitList(fruitList);
            }
            // harvest_type is optional; if it is absent, the previous value is kept and parsing
            // still succeeds.
            try {
                ranch.setHarvestType(JsonUtils.getIntValue(obj, prefix + "harvest_type"));
            } catch (Exception e) {
                // do nothing!
            }
            return ranch;
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.error(MessageFactory.getMessage("sunfarm.farm.actionreturnparser.m2"), e);
            }
            throw e;
        }
    }
}
