/*
 * Console entry point for the farm bot. It checks the version, loads config from the first
 * argument or from conf/wangwanguser.ini, and logs in with a callback chosen by login type. While
 * the shared context stays running, it loads store data, fetches friends until that succeeds, and
 * starts a monitor thread. It then repeats the main action with a configured pause between runs.
 */
package com.quanorix.wangwang.sunfarm;

import com.quanorix.sunfarm.MessageFactory;
import com.quanorix.xiaonei.sunfarm.Config;
import com.quanorix.xiaonei.sunfarm.ConfigParser;
import com.quanorix.xiaonei.sunfarm.Context;
import com.quanorix.xiaonei.sunfarm.FarmMonitor;
import com.quanorix.xiaonei.sunfarm.ListFriendAction;
import com.quanorix.xiaonei.sunfarm.LoginCallback;
import com.quanorix.xiaonei.sunfarm.MainAction;
import com.quanorix.xiaonei.sunfarm.VersionCheckAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleStrap
{
  private static final Logger logger = LoggerFactory.getLogger(ConsoleStrap.class);
  public static void main(String[] args)
	      throws Exception
	  {
	    new VersionCheckAction().execute();
	    // Only the first argument is used; with no arguments the default file is parsed together
	    // with the extra "wangwang" argument.
	    if ((null != args) && (args.length > 0))
	    	ConfigParser.parse(args[0]);
	    else {
	    	ConfigParser.parse("conf/wangwanguser.ini","wangwang");
	    }
	    Thread.currentThread().setName(MessageFactory.getMessage("sunfarm.wangwang.thread.name",Config.getInstance().getEmail(),Config.getInstance().getWebsite()));
	    MainAction action = new MainAction();

	    logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.ConsoleStrap.m1", Config.getInstance().getSepTimeStr()));

	    LoginCallback callback = null;
	    // Login type "3", the Taobao entry in LOGIN_ID_PREFIX, selects TaoBaoLoginCallback; every
	    // other value uses WangwangFarmLoginCallback.
	    if("3".equals(Config.getInstance().getTaobaoLoginType()))
	    	callback=new TaoBaoLoginCallback();
	    else
	    	callback=new WangwangFarmLoginCallback();
	    callback.login();
	    
	    Context ctx = Config.getInstance().getContext();
	    ctx.loginCallback=callback;
	    
	    // Store data loads only if login left the context running; a failure is logged and does
	    // not end the run.
	    if (ctx.isRunning()){
	    	//初始化土地和动物数据
	        try {
	          (new StoreAction()).execute();
	        } catch(Exception e) {
	          logger.error(MessageFactory.getMessage("sunfarm.farm.StoreAction.m2"), e);
	        }
	    }
	    
	    //取好友的id等字段
	    while (ctx.isRunning()){
	      try {
	        (new ListFriendAction()).execute();
	        break;
	      } catch (Exception ignored){
	        try {
	          logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.ConsoleStrap.m2"));
	          Thread.sleep(10 * 1000);
	        } catch(Exception ex) {
	        }
	      }
	    }

	    FarmMonitor monitor = null;
	    if (ctx.isRunning()) {
	      monitor = new FarmMonitor();
	      monitor.start();
	    }
	 //	开始运行主程序   
	    while (ctx.isRunning()) {
	      action.execute();
	      if (ctx.isRunning()) {
	    	try {
	    		// The pause is in minutes, e.g. 15 gives 900000 ms; an interrupt only cuts the
	    		// pause short.
	    		int sleepMinutes = Config.getInstance().getSepTime();
	    		logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.ConsoleStrap.m3", sleepMinutes));
		        Thread.sleep(sleepMinutes * 60 * 1000);
	        } catch(Exception e){
	        	
	        }
	      }
	    }

	    // Waits for the monitor thread to end before finishing, then sets the running flag back to
	    // true.
	    if (null != monitor) {
	      try {
	        monitor.join();
	      } catch (Exception ignored) {
	      }
	    }
	    ctx.setRunning(true);
	    logger.info(MessageFactory.getMessage("sunfarm.login.wangwang.ConsoleStrap.m4"));
	  }
}
