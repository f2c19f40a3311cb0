/*
 * Feeds one fold of the logged-in user's ranch from the feedstuff stock kept in the shared
 * Context, then counts that stock down when the server replies. execute runs only when
 * isAutoFertilize is on and the current fold belongs to the user. It writes land.index and
 * stuff.type into the shared post parameter map, which the post template reads, before the
 * inherited request is sent. process matches the reply by its method field and logs the fold
 * parsed from the data section.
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

import org.apache.commons.lang.StringUtils;

/**
 * 喂食
 */
public class FeedstuffsAtcion extends AbstractAction {

    public FeedstuffsAtcion() {
        // The ${...} placeholders are filled from the context's post parameter map, so execute
        // must put both keys before calling super.execute.
        post = "land_index=${land.index}&rekoo_killer=${self.id}&name=${stuff.type}&scene_type=ranch&land_belong=main&method=fold.feed";
    }
    
    public void execute() throws Exception {
        if(!Config.getInstance().isAutoFertilize()) {
            return;
        }
        Context context = Config.getInstance().getContext();
        FarmObject fo = context.getCurrentFarmObject();
        if(!fo.getUserId().equals(context.getUserId())) {
            return;
        }
        // The cast assumes the current farm object is a Ranch. Anything else throws, and
        // LoopRanchGroupAction throws it on after the other actions, for the fold loop's log.
        Ranch ranch = (Ranch)fo;
        // Feeding is skipped when the fold is already fed, has no status, has a status containing
        // "fruit" or "dead", or when no feedstuff is in stock.
        if(!ranch.isFeed() && null != fo.getStatus() 
                && StringUtils.indexOfAny(fo.getStatus(), new String[]{"fruit", "dead"}) < 0
                && !context.getFeedstuffsMap().isEmpty()) {
            logger.info(MessageFactory.getMessage("sunfarm.ranch.FeedstuffsAtcion.m1", context.getUserById(fo.getUserId()), fo.getIndex(), fo.getType()));
            context.getPostParamMap().put("land.index", String.valueOf(ranch.getIndex()));
            // The first key of the stock map is used, so the feedstuff chosen depends on that
            // map's iteration order.
            context.getPostParamMap().put("stuff.type", context.getFeedstuffsMap().keySet().iterator().next());
            super.execute();
            
        }
    }
    
    @Override
    public void process(MorphDynaBean json) {
        String method = null;
        try {
            // A reply without a method field leaves method null, and nothing below runs.
            method = (String)JsonUtils.getValue(json, "method");
        } catch (Exception e) {}
        Context context = Config.getInstance().getContext();
        if("fold.feed".equals(method)) {
            try {
                // The stock is counted down before the ranch data is parsed, so a parse failure
                // keeps the count right.
                String feedstuffs = JsonUtils.getStringValue(json, "params.name");//饲料的类型
                // Example: a stock of 1 drops to 0 and its key is removed, so the isEmpty check in
                // execute stops further feeding; a stock of 3 becomes 2.
                if(context.getFeedstuffsMap().containsKey(feedstuffs)) {
                    int count = context.getFeedstuffsMap().get(feedstuffs);
                    if(count - 1<=0) {
                        context.getFeedstuffsMap().remove(feedstuffs);
                    } else {
                        context.getFeedstuffsMap().put(feedstuffs, count - 1);
                    }
                }
                Ranch ranch = ActionReturnParser.parseRanch(json, "data.");
                logger.info(MessageFactory.getMessage("sunfarm.ranch.FeedstuffsAtcion.m2", context.getUserById(ranch.getUserId()), ranch.getIndex(), ranch.getType()));
            } catch (Exception e) {
                logger.error(MessageFactory.getMessage("sunfarm.farm.actionreturnparser.m2"), e);
            }            
        }
    }
    
}
