/*
 * Fetches the ranch package and stores two parts of it in the shared Context. One is the feedstuff
 * stock; the other is the baby stock, filtered to the names the configured DataMap accepts through
 * packageBabyContains. Feeding and breeding read these maps afterwards.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.DataMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * package.get_merchandise 获取牧场背包列表
 */
public class PackageAction extends AbstractAction {

    public PackageAction() {
        post = "scene_type=ranch&rekoo_killer=${self.id}&method=package.get_merchandise";
    }
    
    @Override
    public void execute() throws Exception {
        logger.info(MessageFactory.getMessage("sunfarm.ranch.PackageAction.m1"));
        super.execute();
    }

    @Override
    public void process(MorphDynaBean json) {
        Context context = Config.getInstance().getContext();
        try {
            // If the feedstuffs path cannot be read, the exception is swallowed and the previous
            // map stays in the context.
            context.setFeedstuffsMap(JsonUtils.getMapValue(json, "data.properties.feedstuffs"));
        }catch (Exception e) {
        }
        try {
            Map map = JsonUtils.getMapValue(json, "data.babies");
            //只保留配置中允许的动物
            if(!map.isEmpty()) {
                DataMap dataMap = Config.getInstance().getDataMap();
                // Keys are iterated over a copy, so removing entries from map does not disturb the
                // iteration.
                Map<Object, Object> tempMap = new HashMap<Object, Object>(map);
                for(Iterator<?> iter = tempMap.keySet().iterator();iter.hasNext();) {
                    String baby = (String)iter.next();
                    if(!dataMap.packageBabyContains(baby)) {
                        map.remove(baby);
                    }
                }
            }
            
            // If the babies path cannot be read, the exception skips this line and the old baby
            // map stays.
            context.setBabyMap(map);
        }catch (Exception e) {
        }
        
    }
    
    
}
