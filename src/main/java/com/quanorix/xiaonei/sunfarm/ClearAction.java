/*
 * Clears one plot of the current farm object with a land.clear request and resets the plot locally
 * once the server confirms. execute acts only on a plot that has a status and belongs to the
 * Context's own user, and only when the plot is dead or the farm auto-select mode and the money
 * rule call for clearing. It puts the plot index into the post parameter map before the inherited
 * execute runs. process uses Context.getCurrentFarmObject as well, so that object must still be
 * the same plot when the reply arrives.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import net.sf.ezmorph.bean.MorphDynaBean;

public class ClearAction extends AbstractAction {

    public ClearAction() {
        post = "method=land.clear&rekoo_killer=${self.id}&land_belong=main&land_index=${land.index}";
    }

    public void execute() throws Exception {
        Context ctx = Config.getInstance().getContext();
        FarmObject farmObject = ctx.getCurrentFarmObject();

        // An empty plot (null status) or another user's plot is skipped without sending a request.
        if (null == farmObject.getStatus() || !farmObject.getUserId().equals(ctx.getUserId())) {
            return;
        }
        // A dead plot is always cleared; in EXP_LUOBO_WAIT mode only a carrot plot is, and in
        // EXP_LUOBO mode any plot is; both modes also need money above the configured minimum.
        if ("dead".equals(farmObject.getStatus())
                || ((Config.getInstance().getFarmAutoSelectType() == DataMap.EXP_LUOBO_WAIT) && ("carrot".equals(farmObject.getType())) && checkMoney())
                || ((Config.getInstance().getFarmAutoSelectType() == DataMap.EXP_LUOBO) && checkMoney())) {
            logger.info(MessageFactory.getMessage("sunfarm.farm.ClearAction.m1",ctx.getUserById(farmObject.getUserId()), farmObject.getIndex()));
            // Must be set before super.execute so that the land.index placeholder in the post
            // template gets this plot's index.
            ctx.getPostParamMap().put("land.index", String.valueOf(farmObject.getIndex()));
            super.execute();
        }

    }

    public static boolean checkMoney() {
        // Strictly greater: with minMoney 5000, exactly 5000 money is not enough.
        return (Config.getInstance().getContext().SELF.getMoney() > Config.getInstance().getMinMoney());
    }

    public void process(MorphDynaBean dynaBean) {
        String method = null;
        int returnCode = -1;
        boolean result = false;
        try {
            method = (String) JsonUtils.getValue(dynaBean, "method");
            returnCode = JsonUtils.getIntValue(dynaBean, "return_code");
            // The data field must be boolean true; an unreadable reply leaves method null and
            // result false, so the error branch runs.
            result = JsonUtils.getBooleanValue(dynaBean, "data");
        } catch (Exception e1) {
        }
        Context ctx = Config.getInstance().getContext();
        FarmObject farmObject = ctx.getCurrentFarmObject();
        if (("land.clear".equals(method)) && (returnCode == 0) && result) {
            // Nulling the status marks the plot empty, so a later execute skips it through the
            // null-status check.
            farmObject.setStatus(null);
            farmObject.setType(null);
            farmObject.setNextStatus(null);
            logger.info(MessageFactory.getMessage("sunfarm.farm.ClearAction.m2",ctx.getUserById(farmObject.getUserId()), farmObject.getIndex()));
        } else {
            // The whole reply bean is appended to the log message.
            logger.error(MessageFactory.getMessage("sunfarm.farm.ClearAction.m3",ctx.getUserById(farmObject.getUserId()), farmObject.getIndex()) + ":" + dynaBean);
        }
    }
}
