/*
 * Chooses a site launcher by the first argument and calls its main method by reflection, passing
 * on only the configuration file path. Before that it checks that the file exists. When a third
 * argument is given, it starts a UDPConnector to a control server and registers a shutdown hook
 * that sends "Bye". Bad arguments print the usage text and return; a failure inside the launched
 * main logs the error and exits with status 1.
 */
package com.quanorix.sunfarm;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleStrap {

	/**
	 * Maps each accepted first argument to the fully qualified name of the class whose main is
	 * run.
	 */
	private static Map<String, String> CONSOLE_MAP = new HashMap<String, String>();
	static {
		CONSOLE_MAP.put("51", "com.quanorix.wuyao.sunfarm.ConsoleStrap");
		CONSOLE_MAP.put("sohu", "com.quanorix.sohu.sunfarm.ConsoleStrap");
		CONSOLE_MAP.put("wangwang", "com.quanorix.wangwang.sunfarm.ConsoleStrap");
		CONSOLE_MAP.put("xn", "com.quanorix.xiaonei.sunfarm.ConsoleStrap");
		CONSOLE_MAP.put("xn_ag", "com.quanorix.xiaonei.anigarden.ConsoleStrap");
		CONSOLE_MAP.put("kx", "com.quanorix.kaixin.sunfarm.ConsoleStrap");
		CONSOLE_MAP.put("baidu", "com.quanorix.baidu.sunfarm.ConsoleStrap");
		CONSOLE_MAP.put("myspacecn", "com.quanorix.myspacecn.sunfarm.ConsoleStrap");
		CONSOLE_MAP.put("mixi", "com.quanorix.mixi.sunfarm.ConsoleStrap");
	}
	static UDPConnector connector = null;

	public static void main(String[] args) throws ClassNotFoundException {
		// Needs at least a key and a config path, and the key must be one of the map entries.
		if (null == args || args.length < 2||!CONSOLE_MAP.containsKey(args[0])) {
			usage();
			return;
		}
		Logger logger = LoggerFactory.getLogger(ConsoleStrap.class);
        String[] mainArgs = new String[1];
        if(!new File(args[1]).exists()){
        	System.err.println(MessageFactory.getMessage("sunfarm.login.ConsoleStrap.m1",args[1]));
			logger.error(MessageFactory.getMessage("sunfarm.login.ConsoleStrap.m1",args[1]));
        	usage();
        	return;
        }
		mainArgs[0] = args[1];
		Class clazz = Class.forName(CONSOLE_MAP.get(args[0]));
		if(args.length>2){
			String [] udpPaths = StringUtils.split(args[2],':');
			if(udpPaths.length==2){
				connector = new UDPConnector(Integer.parseInt(udpPaths[1]),udpPaths[0]);
			}else if(udpPaths.length==1){
				connector = new UDPConnector(Integer.parseInt(udpPaths[0]),"localhost");
			}
			
			if(null!=connector){
				connector.start();
				Runtime.getRuntime().addShutdownHook(new Thread(){ 
			        public void run() {  
			            try {
							connector.sendCommand("Bye");
						} catch (IOException e) {
						}
			        } 
				});
			}
		}
		try {
			// Exceptions thrown inside the target main arrive wrapped in InvocationTargetException
			// and are handled below in the same way as lookup failures.
			clazz.getMethod("main", new Class[] { String[].class })
					.invoke(null, new Object[] { mainArgs });
		} catch (Exception e) {
			logger.error(MessageFactory.getMessage("sunfarm.login.ConsoleStrap.m2"),e);
			e.printStackTrace();
			usage();
			System.exit(1);
		}

	}

	private static void usage() {
		System.out.println("SunFarm.bat 51|sohu|wangwang|xn|xn_ag|kx config_file_path [server udp port]");
		System.out.println("Example:\r\nSunFarm.bat xn d:\\SunFarm\\conf\\user.ini 127.0.0.1:10000");
		System.out.println(MessageFactory.getMessage("sunfarm.login.ConsoleStrap.m3"));
		System.out.println(MessageFactory.getMessage("sunfarm.login.ConsoleStrap.m4"));
	}
}
