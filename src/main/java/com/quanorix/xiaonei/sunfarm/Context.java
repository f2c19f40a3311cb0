/*
 * Holds the state of one logged-in account that the farm actions share: identity, session and
 * cookies, the clock offset to the server, friend, land and ranch lists, item maps, and the
 * running flag. The static ThreadLocals let each thread act for a different user and keep its own
 * post parameters and current farm object, while instance fields are shared by all threads.
 * Getters for the friend, land and ranch lists return an empty collection instead of null. The
 * seed, baby, fertilizer and feed setters merge into their ConcurrentHashMaps instead of replacing
 * them.
 */
package com.quanorix.xiaonei.sunfarm;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Context {
	/**
	 * ConsoleStrap's loops keep going while this is true; it starts true.
	 */
	private boolean running = true;
	/**
	 * 自己的用户ID
	 */
	private String USER_ID;
	/**
	 * 时间差，单位：毫秒， 3000ms为系统误差
	 */
	private long LOCAL_SERVER_TIME_OFFSET = 30 * 1000;
	/**
	 * 用户的Session
	 */
	private String SESSION_ID;
	/**
	 * 用户的farm cookie
	 */
	private Set<String> FARM_COOKIE;
	/**
	 * 好友列表
	 */
	private Map<String, User> FRIEND_LIST;
	/**
	 * 可种植的动物列表 动物为key，牧场单位(几级牧场)为value
	 */
	private Map<String, Integer> RANCH_SEED_MAP = new ConcurrentHashMap<String, Integer>();
	/**
	 * 作物列表 种子名为key，农田单位(几级农田)为value
	 */
	private Map<String, Integer> FARM_SEED_MAP = new ConcurrentHashMap<String, Integer>();
	/**
	 * 化肥列表 key-化肥名称，value-化肥数量
	 */
	private Map<String, Integer> FERTILIZER_MAP = new ConcurrentHashMap<String, Integer>();
	/**
	 * 饲料列表 key-饲料名称，value-饲料数量
	 */
	private Map<String, Integer> FEEDSTUFFS_MAP = new ConcurrentHashMap<String, Integer>();
	/**
	 * 创建农田条件<br/>
	 * key:农田等级 <br/>
	 * value:0索引为商店名称，1索引为商店等级，2索引为农田的金币价格，3索引为农田的超能点价格
	 */
	public Map<Integer, int[]> CREATE_LAND_CONDITION = new HashMap<Integer, int[]>();
	/**
	 * 创建牧场条件<br/>
	 * key:牧场等级 <br/>
	 * value:0索引为商店名称，1索引为商店等级，2索引为牧场的金币价格，3索引为牧场的超能点价格
	 */
	public Map<Integer, int[]> CREATE_RANCH_CONDITION = new HashMap<Integer, int[]>();
	/**
	 * 默认农田数量
	 */
	public static final int DEFAULT_LAND_COUNT = 6;
	/**
	 * 默认牧场数量
	 */
	public static final int DEFAULT_RANCH_COUNT = 4;

	// 主地址
	public String FARM_MAIN_URL = null;

	// 是否缺水
	public int RANCH_DRY = 0;

	public boolean TASK_OK = false;

	public User SELF = null;

	public boolean CAN_SCARE = true;

	public boolean CAN_PUT_PEST = true;

	public String SERVER_DATE = null;

	public String apiUrl = null;

	public LoginCallback loginCallback;

	public long reloginTime = 0;
	
	public Object LOCK_OBJECT = new Object();

	// ///////////////控制参数//////////////////////
	public static final int MAX_PEST = 100;

	public static final int MAX_SCARE = 100;

	// ///////////////配置参数//////////////////////

	public static final String XIAONEI_FARMAPI = "http://121.101.210.2/get_api/";
	public static final String XIAONEI_ANIMAL_GARDEN = "http://121.101.210.59/get_api/";
	public static final String WUYAO_FARMAPI = "http://61.153.154.11/get_api/";
	public static final String SOHU_FARMAPI = "http://sh_farm.rekoo.com/get_api/";
	public static final String KAIXIN_FARMAPI = "http://121.101.210.2/get_api/";
	public static final String WANGWANG_FARMAPI = "http://garden.aliapp.com/get_api/";
	public static final String TAOBAO_FARMAPI = "http://tf.rekoo.net/get_api/";
	public static final String BAIDU_FARMAPI = "http://sunfarm.baiduapp.com/get_api/";
	public static final String MYSPACECN_FARMAPI = "http://myspace.rekoo.com/get_api/";
	/**
	 * 远程农副对象 线程安全
	 */
	public Map<String, FarmObject> FARM_OBJECT_MAP = new ConcurrentHashMap<String, FarmObject>();

	// 土地
	private List<Land> LAND_LIST_LOCAL = Collections.emptyList();
	// 牧场
	private List<Ranch> RANCH_LIST_LOCAL = Collections.emptyList();

	// 当前用户
	private static ThreadLocal<String> USER_ID_LOCAL = new ThreadLocal<String>();

	/**
	 * Being static, each thread holds one map across every Context instance.
	 */
	private static ThreadLocal<Map<String, String>> POST_PARAM_LOCAL = new ThreadLocal<Map<String, String>>();

	private static ThreadLocal<FarmObject> CURRENT_FARM_OBJ = new ThreadLocal<FarmObject>();

	public String getUserId() {
		return USER_ID;
	}

	public void setUserId(String userId) {
		this.USER_ID = userId;
	}

	public String getSessionId() {
		return SESSION_ID;
	}

	public void setSessionId(String sessionId) {
		this.SESSION_ID = sessionId;
	}

	public Set<String> getFarmCookie() {
		return FARM_COOKIE;
	}

	public void setFarmCookie(Set<String> farmCookie) {
		this.FARM_COOKIE = farmCookie;
	}

	/*******************************************************************************************************************
	 * 
	 * 以下为线程变量操作代码
	 * 
	 ******************************************************************************************************************/

	public void setSelfId() {
		// Makes the calling thread act as the account's own user.
		setCurrentUserId(this.USER_ID);
	}

	public void setCurrentUserId(String userId) {
		USER_ID_LOCAL.set(userId);
	}

	/**
	 * A thread that never set a user falls back to the account's own id, so unset threads work on
	 * the own farm.
	 */
	public String getCurrentUserId() {
		if (null == USER_ID_LOCAL.get()) {
			return this.USER_ID;
		}
		return USER_ID_LOCAL.get();
	}

	public User getCurrentUser() {
		// Returns null when the id is not a key of the friend list, including when no list has
		// been set.
		return getFriendList().get(getCurrentUserId());
	}

	public User getUserById(String uid){
		return getFriendList().get(uid);
	}
	
	public void setPostParamMap(Map<String, String> paramMap) {
		POST_PARAM_LOCAL.set(paramMap);
	}

	/**
	 * Created lazily per thread; later calls on that thread return the same map, so entries pile
	 * up until setPostParamMap replaces it.
	 */
	public Map<String, String> getPostParamMap() {
		if (null == POST_PARAM_LOCAL.get()) {
			POST_PARAM_LOCAL.set(new HashMap<String, String>());
		}
		return POST_PARAM_LOCAL.get();
	}

	/*******************************************************************************************************************
	 * 
	 * 以下为线程安全环境下操作
	 * 
	 ******************************************************************************************************************/
	public Map<String, User> getFriendList() {
		// The empty map is immutable, so callers cannot add to it before a real list is set.
		return this.FRIEND_LIST == null ? Collections.<String, User> emptyMap()
				: this.FRIEND_LIST;
	}

	public void setFriendList(Map<String, User> friendList) {
		this.FRIEND_LIST = friendList;
	}

	public void setLandList(List<Land> landList) {
		this.LAND_LIST_LOCAL = landList;
	}

	public List<Land> getLandList() {
		// setLandList(null) is accepted, and the null is turned back into an empty list here.
		if (null == LAND_LIST_LOCAL) {
			return Collections.emptyList();
		}
		return LAND_LIST_LOCAL;
	}

	public void setRanchList(List<Ranch> ranchList) {
		this.RANCH_LIST_LOCAL = ranchList;
	}

	public List<Ranch> getRanchList() {
		if (null == RANCH_LIST_LOCAL) {
			return Collections.emptyList();
		}
		return this.RANCH_LIST_LOCAL;
	}

	public void setSeedMap(Map<String, Integer> seedMap) {
		// Keys missing from seedMap keep their old values, and matching keys are overwritten. A
		// null seedMap is ignored, but a null key or value inside it makes
		// ConcurrentHashMap.putAll throw NullPointerException.
		if (null != seedMap) {
			this.FARM_SEED_MAP.putAll(seedMap);
		}
	}

	public Map<String, Integer> getSeedMap() {
		return FARM_SEED_MAP;
	}

	public void setBabyMap(Map<String, Integer> babyMap) {
		if (null != babyMap) {
			this.RANCH_SEED_MAP.putAll(babyMap);
		}
	}

	public Map<String, Integer> getBabyMap() {
		return RANCH_SEED_MAP;
	}

	public Map<String, Integer> getFertilizerMap() {
		return FERTILIZER_MAP;
	}

	public void setFertilizerMap(Map<String, Integer> fertilizerMap) {
		if (null != fertilizerMap) {
			this.FERTILIZER_MAP.putAll(fertilizerMap);
		}
	}

	public Map<String, Integer> getFeedstuffsMap() {
		return FEEDSTUFFS_MAP;
	}

	public void setFeedstuffsMap(Map<String, Integer> feedstuffsMap) {
		if (null != feedstuffsMap) {
			this.FEEDSTUFFS_MAP.putAll(feedstuffsMap);
		}
	}

	public FarmObject getCurrentFarmObject() {
		return CURRENT_FARM_OBJ.get();
	}

	public void setCurrentFarmObject(FarmObject farmObject) {
		CURRENT_FARM_OBJ.set(farmObject);
	}

	public boolean isCurrentSelf() {
		// True when the thread has no user set or set its own id; throws NullPointerException if
		// setUserId was never called.
		return getUserId().equals(getCurrentUserId());
	}

	public long getTimeOffset() {
		return LOCAL_SERVER_TIME_OFFSET;
	}

	public synchronized void fixTimeOffset(long serverTime) {
		// Local time minus server time, plus 3000 ms of margin: local 1,000,000 and server 990,000
		// give 10,000 + 3,000 = 13,000 ms.
		LOCAL_SERVER_TIME_OFFSET = (System.currentTimeMillis() - serverTime)
				+ 3 * 1000;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

}
