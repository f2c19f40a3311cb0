/*
 * Holds one account's settings together with the Context that actions share and the DataMap of
 * item data. getInstance keeps the instance in an InheritableThreadLocal and creates one on first
 * use. Threads started after an instance is bound begin with that same Config, while unrelated
 * threads get their own; setInstance rebinds it for the calling thread. ConfigParser fills the
 * fields through the setters, and apart from storing values the class only derives getSepTime and
 * the random seed and animal picks.
 */
package com.quanorix.xiaonei.sunfarm;

import java.util.Random;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class Config {

    private String website;

    private String email;

    private String password;

    /**
     * Milliseconds, because ConfigParser multiplies the ini value by 1000.
     */
    private int actionSepTime;

    /**
     * Split from a comma list in the ini; getAutoSeed draws one entry at random.
     */
    private String[] autoSeeds;

    private String[] autoAnimals;

    private String iframeValue;

    private String wangwangCodeImage;

    private boolean autoSale;

    private boolean autoFertilize;

    private boolean ranchLimit;

    private boolean enableSort;

    /**
     * Ids split from autoPest.users; an empty set when that key is blank.
     */
    private Set<String> autoPestUserIdList;
    
    private Set<String> autoScareUserIdList;

    private Set<String> noStealUserList;

    private Set<String> appointUserList;

    private boolean seedLeft;

    private boolean autoSelect;

    /**
     * Static, so every Config shares one generator for its random picks and sep times.
     */
    private static Random random = new Random();

    /**
     * ConfigParser keeps this between 0 and 1.
     */
    private double increment;

    /**
     * Milliseconds, because ConfigParser multiplies the ini value by 1000.
     */
    private int monitorSepTime;

    private boolean helpFriend;

    private boolean startFarm;

    private boolean startRanch;

    private boolean stealFriend;

    private String taobaoLoginType;

    /**
     * Either one number or a start-end range, which getSepTime turns into a value.
     */
    private String sepTimeStr;

    private boolean ranchAutoUpgrade;

    private boolean farmAutoUpgrade;

    private boolean autoGetGift;

    /**
     * Created along with the Config, so each Config carries its own Context and DataMap.
     */
    private Context context = new Context();

    private DataMap dataMap = new DataMap();

    /**
     * Inheritable, so a child thread starts with the Config bound in its parent at the time it is
     * created.
     */
    private static final ThreadLocal<Config> CONFIG_LOCAL = new InheritableThreadLocal<Config>();

    /**
     * Private, so instances come only from getInstance.
     */
    private Config() {

    }

    public static Config getInstance() {
        // A thread with no bound or inherited instance gets a new one here and keeps it for later
        // calls.
        if (null == CONFIG_LOCAL.get()) {
            CONFIG_LOCAL.set(new Config());
        }
        return CONFIG_LOCAL.get();
    }

    public static void setInstance(Config config) {
        // Passing null makes the next getInstance on this thread create a fresh Config, which
        // ConfigParser relies on for a new path.
        CONFIG_LOCAL.set(config);
    }

    public void setIncrement(double increment) {
        this.increment = increment;
    }

    public double getIncrement() {
        return this.increment;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email
     *            the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password
     *            the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    // "a-b" 形式时在 a 与 b 之间随机取值
    public int getSepTime() {
        String sepTime = getSepTimeStr();
        // A single value such as "10" gives one token and is returned directly; with more than two
        // parts only the first two are used.
        String[] times = StringUtils.split(sepTime, "-");
        if (times.length == 1) {
            return Integer.parseInt(times[0]);
        } else {
            int start = Integer.parseInt(times[0]);
            // For "10-15" the span is 5 * 60000, and the draw divided by 60000 is 0 to 4, so the
            // result is 10 to 14 and the upper bound itself is never returned.
            return start + random.nextInt((Integer.parseInt(times[1]) - start) * 1000 * 60) / (60 * 1000);
        }
    }

    public String getAutoSeed() {

        // Uniform pick; nextInt throws IllegalArgumentException if the array is empty.
        return autoSeeds[random.nextInt(autoSeeds.length)];
    }

    public String[] getAutoSeeds() {
        return autoSeeds;
    }

    public void setAutoSeeds(String[] autoSeeds) {
        this.autoSeeds = autoSeeds;
    }

    public String getAutoAnimal() {
        // Uniform pick, as in getAutoSeed.
        return autoAnimals[random.nextInt(autoAnimals.length)];
    }

    public String[] getAutoAnimals() {
        return autoAnimals;
    }

    public void setAutoAnimals(String[] autoAnimals) {
        this.autoAnimals = autoAnimals;
    }

    public String getIframeValue() {
        return iframeValue;
    }

    public void setIframeValue(String iframeValue) {
        this.iframeValue = iframeValue;
    }

    public Set<String> getAutoPestUserIdList() {
        return autoPestUserIdList;
    }

    public void setAutoPestUserIdList(Set<String> autoPestUserIdList) {
        this.autoPestUserIdList = autoPestUserIdList;
    }

    public boolean isAutoSale() {
        return autoSale;
    }

    public void setAutoSale(boolean autoSale) {
        this.autoSale = autoSale;
    }

    public boolean isAutoFertilize() {
        return autoFertilize;
    }

    public void setAutoFertilize(boolean autoFertilize) {
        this.autoFertilize = autoFertilize;
    }

    public Set<String> getAutoScareUserIdList() {
        return autoScareUserIdList;
    }

    public void setAutoScareUserIdList(Set<String> autoScareUserIdList) {
        this.autoScareUserIdList = autoScareUserIdList;
    }

    public boolean isRanchLimit() {
        return ranchLimit;
    }

    public void setRanchLimit(boolean ranchLimit) {
        this.ranchLimit = ranchLimit;
    }

    public boolean isSeedLeft() {
        return seedLeft;
    }

    public void setSeedLeft(boolean seedLeft) {
        this.seedLeft = seedLeft;
    }

    public int getActionSepTime() {
        return actionSepTime;
    }

    public void setActionSepTime(int actionSepTime) {
        this.actionSepTime = actionSepTime;
    }

    public boolean isEnableSort() {
        return enableSort;
    }

    public void setEnableSort(boolean enableSort) {
        this.enableSort = enableSort;
    }

    public boolean isAutoSelect() {
        return autoSelect;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    public int getMonitorSepTime() {
        return monitorSepTime;
    }

    public void setMonitorSepTime(int monitorSepTime) {
        this.monitorSepTime = monitorSepTime;
    }

    public boolean isHelpFriend() {
        return helpFriend;
    }

    public void setHelpFriend(boolean helpFriend) {
        this.helpFriend = helpFriend;
    }

    public boolean isStartFarm() {
        return startFarm;
    }

    public void setStartFarm(boolean startFarm) {
        this.startFarm = startFarm;
    }

    public boolean isStartRanch() {
        return startRanch;
    }

    public void setStartRanch(boolean startRanch) {
        this.startRanch = startRanch;
    }

    public boolean isStealFriend() {
        return stealFriend;
    }

    public void setStealFriend(boolean stealFriend) {
        this.stealFriend = stealFriend;
    }

    public Set<String> getNoStealUserList() {
        return noStealUserList;
    }

    public void setNoStealUserList(Set<String> noStealUserList) {
        this.noStealUserList = noStealUserList;
    }

    public String getTaobaoLoginType() {
        return taobaoLoginType;
    }

    public void setTaobaoLoginType(String taobaoLoginType) {
        this.taobaoLoginType = taobaoLoginType;
    }

    public String getSepTimeStr() {
        return sepTimeStr;
    }

    public void setSepTimeStr(String sepTimeStr) {
        this.sepTimeStr = sepTimeStr;
    }

    public boolean isRanchAutoUpgrade() {
        return ranchAutoUpgrade;
    }

    public void setRanchAutoUpgrade(boolean ranchAutoUpgrade) {
        this.ranchAutoUpgrade = ranchAutoUpgrade;
    }

    //任务之间共享数据通道
    public Context getContext() {
        return context;
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public boolean isFarmAutoUpgrade() {
        return farmAutoUpgrade;
    }

    public void setFarmAutoUpgrade(boolean farmAutoUpgrade) {
        this.farmAutoUpgrade = farmAutoUpgrade;
    }

    public String getWangwangCodeImage() {
        return wangwangCodeImage;
    }

    public void setWangwangCodeImage(String wangwangCodeImage) {
        this.wangwangCodeImage = wangwangCodeImage;
    }

    public boolean isAutoGetGift() {
        return autoGetGift;
    }

    public void setAutoGetGift(boolean autoGetGift) {
        this.autoGetGift = autoGetGift;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Set<String> getAppointUserList() {
        return appointUserList;
    }

    public void setAppointUserList(Set<String> appointUserList) {
        this.appointUserList = appointUserList;
    }
    
    /**
     * ClearAction compares this with DataMap constants such as EXP_LUOBO to decide which plots to
     * clear.
     */
    private int farmAutoSelectType;
    private int ranchAutoSelectType;
    /**
     * ClearAction.checkMoney requires money strictly above this value.
     */
    private int minMoney;
    
    /**
     * Read from the ini key MaxRollGold, which defaults to 0.
     */
    private int maxRollGold;
    
    public int getMaxRollGold() {
		return maxRollGold;
	}

	public void setMaxRollGold(int maxRollGold) {
		this.maxRollGold = maxRollGold;
	}

	public int getFarmAutoSelectType() {
        return farmAutoSelectType;
    }

    public void setFarmAutoSelectType(int farmAutoSelectType) {
        this.farmAutoSelectType = farmAutoSelectType;
    }

    public int getRanchAutoSelectType() {
        return ranchAutoSelectType;
    }

    public void setRanchAutoSelectType(int ranchAutoSelectType) {
        this.ranchAutoSelectType = ranchAutoSelectType;
    }

    public int getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(int minMoney) {
        this.minMoney = minMoney;
    }

}
