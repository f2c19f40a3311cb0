/*
 * Sends a friend summon request for one ranch plot; land.index is filled from the context's post
 * parameter map, and the server reply is ignored.
 */
package com.quanorix.xiaonei.ranch;

import com.quanorix.xiaonei.sunfarm.AbstractAction;

import net.sf.ezmorph.bean.MorphDynaBean;

public class RanchSummonAction extends AbstractAction {
	public RanchSummonAction() {
		this.post = "scene_type=ranch&land_belong=main&method=fold.friend.summon&land_index=${land.index}&rekoo_killer=${self.id}&friend_id=${friend.id}";
	}
	@Override
	public void process(MorphDynaBean ret) throws Exception {
		// do nothing!
	}
}
