/*
 * Loads farm and ranch store data once at startup. It runs the inherited action twice with a
 * different request body each time and feeds each response into the shared data map.
 */
package com.quanorix.wangwang.sunfarm;

import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.AbstractAction;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.DataMap;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * @description :
 * 初始化土地数据
 * 初始化牧场数据
 */
public class StoreAction extends AbstractAction
{
  private String[] posts = { 
      "scene_type=farm&config=true&store=true&rekoo_killer=${self.id}&uid=${self.id}&method=user.get_scene",
      "scene_type=ranch&config=true&store=true&rekoo_killer=${self.id}&uid=${self.id}&method=user.get_scene" };

  public void execute()
    throws Exception
  {
    logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.StoreAction.m1"));

    this.post = this.posts[0];
    super.execute();
    this.post = this.posts[1];
    super.execute();
  }

  public void process(MorphDynaBean response) {
    DataMap dm = Config.getInstance().getDataMap();
    // Identity comparison works because post is assigned straight from posts. The first response
    // fills seeds and the second fills babies, then writes the seed reference file, so the order
    // in execute matters.
    if (this.post == this.posts[0]) {
      dm.initSeeds(response, "data.farm.store.seeds");
    } else if (this.post == this.posts[1]) {
      dm.initBabies(response, "data.ranch.store.babies");
      dm.writeSeedReferenceFile();
    }
  }
}
