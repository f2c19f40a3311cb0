/*
 * Reads an account's ini file into a Config and binds that Config to the calling thread, reusing
 * the same object whenever the same path is parsed again. parse(iniPath, site) loads the file as
 * UTF-8 properties and requires a website (unless one is passed in), an email and a password. It
 * then looks the path up in a static map: a known path rebinds its stored Config to the thread,
 * and a new path gets a fresh instance. Every setting is then written onto that object, so parsing
 * the path again refreshes the values running actions see. stop finds the Config by the same path
 * key and clears its Context's running flag.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.sunfarm.MessageFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * <p>
 * 配置文件解析器，按配置路径缓存已加载的配置实例。
 * </p>
 */
public class ConfigParser {

    private static final String USER_INI_PATH = "conf/user.ini";

    // 保存所有已加载的配置
    private static Map<String, Config> LOADED_CONFIG_MAP = new ConcurrentHashMap<String, Config>();

    /**
     * 解析默认地址user.ini中的配置，并返回Config实例
     * 
     * @return Config 配置实例
     * @throws Exception
     *             解析错误
     */
    public static Config parse() throws Exception {
        return parse(USER_INI_PATH);
    }

    public static Config parse(String iniPath, String site) throws Exception {
        Config config;
        Properties prop = parseUserInfo(iniPath);
        // An explicit site takes precedence over the file's website key.
        if (null == site) {
            site = prop.getProperty("website");
        }
        // Validation runs before any Config lookup, so a rejected file leaves the thread's current
        // binding untouched.
        if (StringUtils.isBlank(site)) {
            throw new RuntimeException(MessageFactory.getMessage("sunfarm.farm.ConfigParser.m1",new File(iniPath).getAbsolutePath()));
        }
        String email = prop.getProperty("email");
        String password = prop.getProperty("password");
        if (StringUtils.isBlank(email) || StringUtils.isBlank(password)) {
            throw new RuntimeException(MessageFactory.getMessage("sunfarm.farm.ConfigParser.m2",new File(iniPath).getAbsolutePath()));
        }
        config = LOADED_CONFIG_MAP.get(iniPath);

        if (null == config) {
            // a new path gets its own Config, not one this thread already holds or inherited
            Config.setInstance(null);
            config = Config.getInstance();
            LOADED_CONFIG_MAP.put(iniPath, config);
        } else {
            // Rebinding makes getInstance on this thread return the stored Config.
            Config.setInstance(config);
        }

        config.setWebsite(site);
        config.setEmail(email);
        config.setPassword(password);
        // Defaults apply only when a key is missing, not when it is present but empty.
        config.setSepTimeStr(prop.getProperty("sepTime", "10"));
        config.setActionSepTime(Integer.parseInt(prop.getProperty("actionSepTime", "2")) * 1000);
        // Separators are the ASCII comma and the full-width comma, so "a，b,c" gives three entries.
        config.setAutoSeeds((StringUtils.split(prop.getProperty("autoSeed", "carrot"), ",，")));
        config.setAutoAnimals((StringUtils.split(prop.getProperty("autoAnimal", "chook"), ",，")));
        config.setMaxRollGold(Integer.parseInt(prop.getProperty("MaxRollGold", "0")));
        // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
        // false.
        config.setAutoFertilize(Boolean.valueOf(prop.getProperty("autoFertilize", "false")));
        config.setAutoSale(Boolean.valueOf(prop.getProperty("autoSale", "false")));
        config.setRanchLimit(Boolean.valueOf(prop.getProperty("ranch.limit", "false")));
        config.setEnableSort(Boolean.valueOf(prop.getProperty("enableSort", "false")));
        config.setAutoSelect(Boolean.valueOf(prop.getProperty("autoSelect", "false")));
        config.setSeedLeft(Boolean.valueOf(prop.getProperty("seed.left", "true")));
        config.setStartFarm(Boolean.valueOf(prop.getProperty("start.farm", "true")));
        config.setStartRanch(Boolean.valueOf(prop.getProperty("start.ranch", "true")));
        config.setAutoGetGift(Boolean.valueOf(prop.getProperty("autoGetGift", "true")));
        config.setRanchAutoUpgrade(Boolean.valueOf(prop.getProperty("ranch.autoUpgrade", "true")));
        config.setFarmAutoUpgrade(Boolean.valueOf(prop.getProperty("farm.autoUpgrade", "true")));
        config.setStealFriend(Boolean.valueOf(prop.getProperty("steal.friend", "true")));
        config.setIframeValue(prop.getProperty("iframe.value", "<iframe name=\"iframe_canvas\" src=\"(*)\""));
        config.setWangwangCodeImage(prop.getProperty("wangwang.code.img", "<img id=\"checkImg\" src=\"(*)\""));
        config.setTaobaoLoginType(prop.getProperty("taobao.loginType", "3"));
        double increment = Double.parseDouble(prop.getProperty("increment", "0.8"));
        // Values above 1 are capped at 1, and negative values fall back to the 0.8 default, e.g.
        // 1.5 becomes 1 and -2 becomes 0.8.
        if (increment > 1) {
            increment = 1;
        }
        if (increment < 0) {
            increment = 0.8;
        }
        config.setIncrement(increment);
        // Seconds in the ini become milliseconds, e.g. 10 becomes 10000.
        config.setMonitorSepTime(Integer.parseInt(prop.getProperty("monitor.sepTime", "10")) * 1000);
        config.setHelpFriend(Boolean.valueOf(prop.getProperty("help.friend", "true")));

        config.setFarmAutoSelectType(Integer.parseInt(prop.getProperty("farm.autoSelectType", "1")));
        config.setRanchAutoSelectType(Integer.parseInt(prop.getProperty("ranch.autoSelectType", "1")));
        config.setMinMoney(Integer.parseInt(prop.getProperty("minMoney", "5000")));
        // A blank or missing key gives an empty set rather than null; the same holds for the three
        // sets below.
        Set<String> autoPestUserIdList = new HashSet<String>();
        if (StringUtils.isNotBlank(prop.getProperty("autoPest.users"))) {
            String[] userIds = StringUtils.split(prop.getProperty("autoPest.users"), ",，");
            for (String userId : userIds) {
                autoPestUserIdList.add(userId);
            }
        }
        config.setAutoPestUserIdList(autoPestUserIdList);
        Set<String> autoScareUserIdList = new HashSet<String>();
        if (StringUtils.isNotBlank(prop.getProperty("autoScare.users"))) {
            String[] userIds = StringUtils.split(prop.getProperty("autoScare.users"), ",，");
            for (String userId : userIds) {
                autoScareUserIdList.add(userId);
            }
        }
        config.setAutoScareUserIdList(autoScareUserIdList);

        Set<String> noStealUserList = new HashSet<String>();

        if (StringUtils.isNotBlank(prop.getProperty("nosteal.users"))) {
            String[] nosteals = StringUtils.split(prop.getProperty("nosteal.users"), ",，");

            for (String noSteal : nosteals) {
                noStealUserList.add(noSteal);
            }
        }

        config.setNoStealUserList(noStealUserList);

        // appoint
        Set<String> appointUserList = new HashSet<String>();

        if (StringUtils.isNotBlank(prop.getProperty("appoint.users"))) {
            String[] appointSteals = StringUtils.split(prop.getProperty("appoint.users"), ",，");

            for (String appointSteal : appointSteals) {
                appointUserList.add(appointSteal);
            }
        }

        config.setAppointUserList(appointUserList);

        return config;
    }

    /**
     * 解析指定地址ini中的配置，并返回Config实例
     * 
     * @param iniPath
     *            配置路径
     * @return Config 配置实例
     * @throws Exception
     *             解析错误
     */
    public static Config parse(String iniPath) throws Exception {
        // A null site leaves the choice to the website key in the file.
        return parse(iniPath, null);
    }

    /**
     * 停止指定配置对应的运行。
     * 
     * @param iniPath
     *            配置路径
     */
    public static void stop(String iniPath) {
        // A path that was never parsed is ignored.
        Config config = LOADED_CONFIG_MAP.get(iniPath);
        if (null != config) {
            config.getContext().setRunning(false);
        }
    }

    /**
     * 从user.ini中读取信息
     * 
     * @param iniPath
     * @return
     * @throws IOException
     */
    private static Properties parseUserInfo(String iniPath) throws IOException {
        Reader isr = null;
        try {
            // Properties.load(Reader) takes the file as UTF-8 text, so non-ASCII values need no
            // escapes.
            isr = new InputStreamReader(new FileInputStream(new File(iniPath)), "UTF-8");
            Properties prop = new Properties();
            prop.load(isr);
            return prop;
        } finally {
            if (null != isr) {
                try {
                    // A close failure is ignored so that it cannot replace the loaded properties
                    // or the exception already being thrown.
                    isr.close();
                } catch (IOException ioe) {
                }
            }
        }
    }
}
