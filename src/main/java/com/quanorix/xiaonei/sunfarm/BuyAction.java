/*
 * Buys farm goods through a store.buy request and keeps the shared Context's item counts in step
 * with the purchase. execute reads buy.category, buy.name and buy.num from the Context's post
 * parameter map, which must be filled before it runs. For seeds it prices the order from the
 * DataMap so that no request is made when money falls short, and otherwise hands over to the
 * inherited execute. process reads the reply bean: on success it adds the bought quantity to the
 * fertilizer or seed map, and on failure it logs the server message.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

public class BuyAction extends AbstractAction {

    public BuyAction() {
        // The ${...} placeholders name values such as buy.num, buy.type and buy.name that execute
        // expects in the Context's post parameter map; money_type is fixed to gold.
        post = "scene_type=farm&num=${buy.num}&money_type=gold&type=${buy.type}&category=${buy.category}&rekoo_killer=${self.id}&name=${buy.name}&method=store.buy";
    }

    public void execute() throws Exception {
        Context ctx = Config.getInstance().getContext();
        // Stays -1 for every category but seed, so the money check below lets those purchases
        // through for any money of -1 or more.
        double price = -1;
        String buyCategory = ctx.getPostParamMap().get("buy.category");
        String buyName = ctx.getPostParamMap().get("buy.name");
        // Integer.valueOf throws NumberFormatException when buy.num is missing or not a whole
        // number, and that exception leaves execute.
        int buyNum = Integer.valueOf(ctx.getPostParamMap().get("buy.num"));
        if ("seed".equals(buyCategory)) {
            // Unit price times quantity, e.g. a 45-gold seed bought 3 times needs 135.
            price = Config.getInstance().getDataMap().getSeedByName(buyName).getPrice() * buyNum;
        }
        // Equal money is enough: with 135 gold an order costing 135 is sent, while with 134 it is
        // only logged.
        if (ctx.SELF.getMoney() >= price) {
            super.execute();
        } else {
            // No request is sent and the Context is left unchanged.
            logger.info(MessageFactory.getMessage("sunfarm.farm.BuyAction.m4", ctx.SELF.getMoney(), buyName, price));
        }
    }

    public void process(MorphDynaBean dynaBean) {
        // These defaults mean a reply without a readable method or return_code takes the failure
        // branch.
        String method = null;
        int returnCode = -1;
        try {
            method = (String) JsonUtils.getValue(dynaBean, "method");
            returnCode = JsonUtils.getIntValue(dynaBean, "return_code");
        } catch (Exception e1) {
        }
        // Success needs both the echoed method name and return_code 0.
        if (("store.buy".equals(method)) && (returnCode == 0)) {
            Context ctx = Config.getInstance().getContext();
            try {
                String buyType = JsonUtils.getStringValue(dynaBean, "params.type");
                String buyName = JsonUtils.getStringValue(dynaBean, "params.name");
                // The JSON number is read as a double and truncated, so 3.0 becomes 3.
                int buyNum = (int) JsonUtils.getDoubleValue(dynaBean, "params.num");

                if ("fertilizer".equals(buyType)) {
                    Map<String, Integer> fertilizerMap = ctx.getFertilizerMap();
                    int oldNum = 0;
                    // Identity check against the shared immutable empty map, which rejects puts,
                    // so a fresh HashMap is stored in the Context before counting.
                    if (fertilizerMap == Collections.EMPTY_MAP) {
                        fertilizerMap = new HashMap<String, Integer>();
                        ctx.setFertilizerMap(fertilizerMap);
                    } else {
                        if (fertilizerMap.containsKey(buyName)) {
                            oldNum = fertilizerMap.get(buyName);
                        }
                    }
                    // Adds to any earlier count, e.g. 2 held plus 5 bought gives 7.
                    fertilizerMap.put(buyName, oldNum + buyNum);
                    logger.info(MessageFactory.getMessage("sunfarm.farm.BuyAction.m1", buyNum, buyName));
                } else if ("".equals(buyType) && "seed".equals(JsonUtils.getStringValue(dynaBean, "params.category"))) {
                    Map<String, Integer> seedMap = ctx.getSeedMap();
                    int oldNum = 0;
                    if (seedMap.containsKey(buyName)) {
                        oldNum = seedMap.get(buyName);
                    }
                    // Same running total as for fertilizer, keyed by seed name.
                    seedMap.put(buyName, oldNum + buyNum);
                    logger.info(MessageFactory.getMessage("sunfarm.farm.BuyAction.m2", buyNum, buyName));
                }
            } catch (Exception e) {
                // Errors reading the reply params are logged and not rethrown.
                logger.error(MessageFactory.getMessage("sunfarm.farm.BuyAction.m5"), e);
            }
        } else {
            try {
                // Failures reading name or data.msg are swallowed, so this branch never throws.
                String buyName = JsonUtils.getStringValue(dynaBean, "params.name");
                logger.info(MessageFactory.getMessage("sunfarm.farm.BuyAction.m3",buyName, JsonUtils.getStringValue(dynaBean, "data.msg")));
            } catch (Exception e) {
            }
        }
    }
}
