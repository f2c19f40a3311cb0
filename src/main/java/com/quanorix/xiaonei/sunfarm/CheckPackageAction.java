/*
 * Fetches the player's package with a package.get_merchandise request and replaces the Context's
 * fertilizer and seed maps with the reply's contents. process reads data.properties.fertilizer and
 * data.seeds in separate try blocks, so when one read fails it is logged and the other is still
 * stored. Seed entries are kept only when the DataMap reports them as package seeds.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

public class CheckPackageAction extends AbstractAction {

    public CheckPackageAction() {
        post = "scene_type=farm&rekoo_killer=${self.id}&method=package.get_merchandise";
    }

    public void execute() throws Exception {
        logger.info(MessageFactory.getMessage("sunfarm.farm.CheckPackageAction.m1"));
        super.execute();
    }

    public void process(MorphDynaBean dynaBean) {
        Context ctx = Config.getInstance().getContext();
        try {
            // Stored exactly as returned, with no filtering.
            ctx.setFertilizerMap(JsonUtils.getMapValue(dynaBean, "data.properties.fertilizer"));
        } catch (Exception e1) {
            logger.error(MessageFactory.getMessage("sunfarm.farm.CheckPackageAction.m2"), e1);
        }
        try {
            Map result = JsonUtils.getMapValue(dynaBean, "data.seeds");
            DataMap dataMap = Config.getInstance().getDataMap();
            // An empty data.seeds map skips filtering and is stored unchanged.
            if (!result.isEmpty()) {
                // Iterating over a copy lets keys be removed from result without a
                // ConcurrentModificationException.
                Map tempMap = new HashMap(result);
                for (Iterator iterator = tempMap.keySet().iterator(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    if (!dataMap.packageSeedContains(key)) {
                        result.remove(key);
                    }
                }
            }
            // From here on the seed map holds only names that DataMap.packageSeedContains accepts.
            ctx.setSeedMap(result);
        } catch (Exception e1) {
            logger.error(MessageFactory.getMessage("sunfarm.farm.CheckPackageAction.m2"), e1);
        }
    }
}
