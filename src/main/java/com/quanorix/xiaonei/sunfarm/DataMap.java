/*
 * Builds an in-memory catalog of crops and animals from a parsed JSON bean, splits each kind into
 * usable and unusable maps, and works out, for every player level, which nickname to pick under
 * each of three ranking rules. Data enters through init, with a fetched bean, or initFromLocal,
 * with a cached file read by loadDataFromLocal. Both run initSeeds, then initBabies, then write
 * the reference and auto-select text files. The max level fields set while classifying bound the
 * level loops in sortByMoney, sortByExp, the level lookups and the file writers.
 */
package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;
import com.quanorix.sunfarm.MessageFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each sorted map goes from sort type to level to nickname, so lookups by level work only after
 * initSeeds has run for that kind.
 */
public final class DataMap {

	/**
	 * 记录器
	 */
	private static final Logger logger = LoggerFactory.getLogger(DataMap.class);
	/**
	 * 格式化，最多3位小数
	 */
	private DecimalFormat FORMATTER = new DecimalFormat("##.###");

	/**
	 * 完整的Bean
	 */
	private MorphDynaBean bean = null;
	/**
	 * 最高植物等级
	 */
	private int maxSeedLevel = 0;
	/**
	 * 最高动物等级
	 */
	private int maxBabyLevel = 0;

	/**
	 * 可用的种子
	 */
	private Map<String, BaseSeed> validSeedMap = new HashMap<String, BaseSeed>();
	/**
	 * 可用的动物数据
	 */
	private Map<String, BaseSeed> validBabyMap = new HashMap<String, BaseSeed>();

	/**
	 * 植物经过排序后的 第一字段关键词是排序类型（见datamap 常量），第二个关键词是等级，值是种子的nickname
	 * 
	 */
	private Map<Integer, Map<Integer, String>> sortedSeedMap = new HashMap<Integer, Map<Integer, String>>();
	/**
	 * 动物经过排序后的 第一字段关键词是排序类型（见datamap 常量），第二个关键词是等级，值是动物的nickname
	 * 
	 */
	private Map<Integer, Map<Integer, String>> sortedBabyMap = new HashMap<Integer, Map<Integer, String>>();

	/**
	 * 不可用的植物 包括停用的和需要F币购买的
	 */
	private Map<String, BaseSeed> invalidSeedMap = new HashMap<String, BaseSeed>();
	/**
	 * 不可用的动物 包括停用的和需要F币购买的
	 */
	private Map<String, BaseSeed> invalidBabyMap = new HashMap<String, BaseSeed>();

	/**
	 * 按等级排序
	 */
	public static final int SORT_BY_LEVEL = 1;
	/**
	 * 按金钱排序
	 */
	public static final int SORT_BY_MONEY = 2;
	/**
	 * 按经验排序
	 */
	public static final int SORT_BY_EXP = 3;

	/**
	 * 种萝卜刷经验（等待）
	 */
	public static final int EXP_LUOBO_WAIT = 4;

	/**
	 * 种萝卜刷经验
	 */
	public static final int EXP_LUOBO = 5;

	/**
	 * 解析种子数据
	 * 
	 * @param bean
	 * @return
	 */
	public static Seed parseFarmSeed(Object bean) {
		// Reads the four growth-stage durations first; if any of these reads throws, the outer
		// catch prints the trace and skips the flower and price parsing, but parseBaseSeed still
		// runs on the half-filled seed.
		Seed seed = new Seed();
		try {
			// 开花期
			seed.setBloomTime(JsonUtils.getDoubleValue(bean, "bloom_time"));
			// 新叶期
			seed.setLeafletTime(JsonUtils.getDoubleValue(bean, "leaflet_time"));
			// 大叶期
			seed.setLeafTime(JsonUtils.getDoubleValue(bean, "leaf_time"));
			// 发芽期
			seed.setSproutTime(JsonUtils.getDoubleValue(bean, "sprout_time"));

			// 是否是花类
			try {
				// A missing or unreadable goodstype is swallowed on its own, so only the flower
				// flag is left unset and parsing goes on.
				String goodsType = JsonUtils.getStringValue(bean, "goodstype");
				if ("flower".equals(goodsType)) {
					seed.setFlower(true);
				}
			} catch (Exception ex) {
			}

			// 种子价格
			try {
				// The gold price wins; only when reading seed_price.gold throws is the F_coin
				// price tried. Price type 2 later makes initSeeds treat the seed as unusable.
				seed.setPrice(JsonUtils.getIntValue(bean, "seed_price.gold"));
				seed.setPriceType(1);
			} catch (Exception ex2) {
				seed.setPrice(JsonUtils.getIntValue(bean, "seed_price.F_coin"));
				seed.setPriceType(2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The cast holds because parseBaseSeed returns the very object it was given.
		return (Seed) parseBaseSeed(seed, bean);
	}

	/**
	 * 解析动物数据
	 * 
	 * @param bean
	 * @return
	 */
	public static Baby parseBabySeed(Object bean) {
		Baby baby = new Baby();
		try {
			// 成年期
			baby.setAdultTime(JsonUtils.getDoubleValue(bean, "adult_time"));
			// 幼年期
			baby.setYoungTime(JsonUtils.getDoubleValue(bean, "young_time"));

			// 产品单位
			try {
				// Each optional animal field has its own try, so one missing key leaves only that
				// property unset and does not stop the rest.
				baby.setFruitQuantifier(JsonUtils.getStringValue(bean, "fruit_quantifier"));
			} catch (Exception ex) {
			}
			// 是否自动收成
			try {
				baby.setAutoHarvest(JsonUtils.getBooleanValue(bean, "is_auto_harvest"));
			} catch (Exception ex) {
			}
			// 收成类型
			try {
				baby.setHarvesType(JsonUtils.getIntValue(bean, "harvest_type"));
			} catch (Exception ex) {
			}
			// 价格
			try {
				// Same gold-then-F_coin fallback as for crops; price type 2 sends the animal to
				// the invalid map.
				baby.setPrice(JsonUtils.getIntValue(bean, "buy_price.gold"));
				baby.setPriceType(1);
			} catch (Exception ex2) {
				baby.setPrice(JsonUtils.getIntValue(bean, "buy_price.F_coin"));
				baby.setPriceType(2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return (Baby) parseBaseSeed(baby, bean);
	}

	/**
	 * 解析种子数据
	 * 
	 * @param seed
	 * @param bean
	 * @return
	 */
	public static BaseSeed parseBaseSeed(BaseSeed seed, Object bean) {
		// Fills the fields shared by crops and animals; a throw partway leaves the later fields
		// unset but still returns the object, so a partly filled entry can be stored.
		try {
			// 种子名字
			seed.setName(JsonUtils.getStringValue(bean, "name"));
			// 总共时间
			seed.setTotalTime(JsonUtils.getIntValue(bean, "total_time"));
			// 果实生成期
			seed.setFruitTime(JsonUtils.getDoubleValue(bean, "fruit_time"));

			// 基本产量数值
			seed.setBaseFruit(JsonUtils.getIntValue(bean, "base_fruit"));
			// 经验值
			seed.setExperience(JsonUtils.getDoubleValue(bean, "experience"));

			// 出售价格
			seed.setSalePrice(JsonUtils.getDoubleValue(bean, "sale_price"));

			// 适合季节
			seed.setSeason(JsonUtils.getIntValue(bean, "seasons"));

			// 适合等级
			seed.setLevelNeed(JsonUtils.getIntValue(bean, "level_need"));
			// 递增值
			seed.setIncrementFruit(JsonUtils.getIntValue(bean, "increment_fruit"));

			// 是否可用
			try {
				// Only a failed read falls back to true; an explicit false stays false and makes
				// the entry unusable.
				seed.setUsed(JsonUtils.getBooleanValue(bean, "used"));
			} catch (Exception ex) {
				// 如果没有used,就只认是真
				seed.setUsed(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return seed;
	}

	/**
	 * 种子数据按等级、金钱和经验三种方式来排序
	 */
	protected void sortSeed(Map<String, BaseSeed> mp, int seedType) {
		// seedType 2 selects the animal orderings and any other value selects crops, the same rule
		// initSeeds uses.
		Map<Integer, Map<Integer, String>> sortedMap = null;
		if (seedType == 2) {
			sortedMap = sortedBabyMap;
		} else {
			sortedMap = sortedSeedMap;
		}
		// Clearing first drops the orderings of any earlier load; the three passes then each
		// register a fresh level map under their sort type.
		sortedMap.clear();
		sortSeed(mp, sortedMap, SORT_BY_LEVEL);
		sortSeed(mp, sortedMap, SORT_BY_MONEY);
		sortSeed(mp, sortedMap, SORT_BY_EXP);
	}

	protected void sortSeed(Map<String, BaseSeed> tms, Map<Integer, Map<Integer, String>> sortedMap,
			int sortType) {
		// The level map is registered before it is filled, so every sort type has an entry even
		// for an empty catalog; sorting a copied list leaves the source map untouched.
		HashMap<Integer, String> rm = new HashMap<Integer, String>();
		sortedMap.put(sortType, rm);
		List<BaseSeed> l = new ArrayList<BaseSeed>(tms.values());
		switch (sortType) {
		case SORT_BY_LEVEL:
			sortByLevel(l, rm);
			break;
		case SORT_BY_MONEY:
			sortByMoney(l, rm);
			break;
		case SORT_BY_EXP:
			sortByExp(l, rm);
			break;
		default:
			break;
		}
		l.clear();
	}

	/*
	 * 对等级进行排序
	 */
	protected void sortByLevel(List<BaseSeed> l, HashMap<Integer, String> rm) {
		// LevelComparator orders by ascending levelNeed, and ties by ascending timeMoney, so the
		// last entry seen at a level is its highest earner and is the one kept.
		Collections.sort(l, new LevelComparator());
		int level = 1; // 等级
		String maxNick = null;
		// 调整等级
		for (int i = 0; i < l.size(); i++) {
			BaseSeed seed = l.get(i);
			// Trace with a (level 2) and b (level 5): at a the gap from 1 is only 1, so level
			// becomes 2 and rm[2]=a. At b the gap is 3, so levels 3 and 4 get a, then rm[5]=b.
			// Level 1 stays unset when no entry needs level 1 or lower.
			if (seed.getLevelNeed() <= level) {
				maxNick = seed.getNick();
			} else {
				// 跳级处理,例如有2级,然后又是5级
				if (seed.getLevelNeed() - level > 1) {
					for (int j = level + 1; j < seed.getLevelNeed(); j++) {
						rm.put(j, maxNick);
					}
				}
				level = seed.getLevelNeed();
				maxNick = seed.getNick();
			}
			rm.put(level, maxNick);
		}
	}

	/*
	 * 对金钱进行排序
	 */
	protected void sortByMoney(List<BaseSeed> l, HashMap<Integer, String> rm) {
		// The inner loop scans every entry, so the sort only settles ties: with equal timeMoney
		// the earlier entry wins because the test is strictly less-than.
		Collections.sort(l, new MoneyComparator());
		if (l.isEmpty()) {
			return;
		}
		// 检查哪个等级是最高的
		boolean isBaby = l.get(0) instanceof Baby;
		int maxLevel = isBaby ? maxBabyLevel : maxSeedLevel;
		// 调整等级和金钱
		for (int i = 1; i <= maxLevel; i++) {
			String maxNick = null;
			// Starts far below any earning so the first eligible entry always replaces it.
			double maxMoney = -100000000000.0;
			for (int j = 0; j < l.size(); j++) {
				BaseSeed seed = l.get(j);
				// Eligible means levelNeed at most i. Example: x (level 1, 2.0) and y (level 3,
				// 5.0) give x for levels 1 and 2 and y from level 3.
				if (i >= seed.getLevelNeed() && maxMoney < seed.getTimeMoney()) {
					maxNick = seed.getNick();
					maxMoney = seed.getTimeMoney();
				}
			}
			// When nothing qualifies, the previous level's pick is copied; at i=1 this reads key
			// 0, which is never set, so level 1 maps to null.
			if (null == maxNick) {
				// 没找到,就等于是低一级的种子
				rm.put(i, rm.get(i - 1));
			} else {
				rm.put(i, maxNick);
			}
		}
	}

	/*
	 * 对经验进行排序
	 */
	protected void sortByExp(List<BaseSeed> l, HashMap<Integer, String> rm) {
		// Same as sortByMoney, but it ranks by timeExp.
		Collections.sort(l, new ExpComparator());
		if (l.isEmpty()) {
			return;
		}
		// 检查哪个等级是最高的
		boolean isBaby = l.get(0) instanceof Baby;
		int maxLevel = isBaby ? maxBabyLevel : maxSeedLevel;

		// 调整等级和经验
		for (int i = 1; i <= maxLevel; i++) {
			String maxNick = null;
			double maxExp = -100000000000.0;
			for (int j = 0; j < l.size(); j++) {
				BaseSeed seed = l.get(j);
				if (i >= seed.getLevelNeed() && maxExp < seed.getTimeExp()) {
					maxNick = seed.getNick();
					maxExp = seed.getTimeExp();
				}
			}
			if (null == maxNick) {
				// 没找到,就等于是低一级的种子
				rm.put(i, rm.get(i - 1));
			} else {
				rm.put(i, maxNick);
			}
		}
	}

	/**
	 * 根据等级来查找可用的种子
	 * 
	 * @param level
	 * @return
	 */
	public String getSeedByLevel(int level) {
		// Levels above the top usable crop level are clamped to it; levels below 1 are not, and
		// they find no entry.
		if (level > maxSeedLevel) {
			level = maxSeedLevel;
		}
		// Types 4 and 5 return carrot before any lookup; any other unknown type falls back to
		// level order. The chained get needs sortSeed to have run.
		int sType = Config.getInstance().getFarmAutoSelectType();
		if (sType == EXP_LUOBO || sType == EXP_LUOBO_WAIT) {
			return "carrot";
		}
		if (sType != SORT_BY_LEVEL && sType != SORT_BY_MONEY && sType != SORT_BY_EXP) {
			sType = SORT_BY_LEVEL;
		}
		return sortedSeedMap.get(sType).get(level);
	}

	/**
	 * 根据等级来查找可用的动物
	 * 
	 * @param level
	 * @return
	 */
	public String getBabyByLevel(int level) {
		// Same clamp and fallback for animals, without the carrot override.
		if (level > maxBabyLevel) {
			level = maxBabyLevel;
		}
		int sType = Config.getInstance().getRanchAutoSelectType();
		if (sType != SORT_BY_LEVEL && sType != SORT_BY_MONEY && sType != SORT_BY_EXP) {
			sType = SORT_BY_LEVEL;
		}
		return sortedBabyMap.get(sType).get(level);
	}

	/**
	 * 根据植物nickname查看等级
	 * 
	 * @param name
	 * @return
	 */
	public Integer getLevelBySeedName(String name) {
		// Usable entries are searched first, then unusable ones, so null means the nickname was
		// never parsed.
		BaseSeed seed = validSeedMap.get(name);
		if (null == seed) {
			seed = invalidSeedMap.get(name);
		}
		return (null == seed) ? null : seed.getLevelNeed();
	}

	/**
	 * 根据动物nickname查看等级
	 * 
	 * @param name
	 * @return
	 */
	public Integer getLevelByBabyName(String name) {
		BaseSeed seed = validBabyMap.get(name);
		if (null == seed) {
			seed = invalidBabyMap.get(name);
		}
		return (null == seed) ? null : seed.getLevelNeed();
	}

	/**
	 * 根据宝贝名字获取实体
	 * 
	 * @param babyName
	 * @return
	 */
	public Baby getBabyByName(String babyName) {
		// Searches usable animals only.
		return (Baby) validBabyMap.get(babyName);
	}

	/**
	 * 根据种子名字获取实体
	 * 
	 * @param name
	 * @return
	 */
	public Seed getSeedByName(String name) {
		return (Seed) validSeedMap.get(name);
	}

	/**
	 * 获得种子或者动物
	 * 
	 * @param nick
	 * @return
	 */
	public BaseSeed getBaseSeedByName(String nick) {
		// Crops are checked first, so a nickname present in both maps returns the crop.
		BaseSeed seed = getSeedByName(nick);
		if (null == seed) {
			seed = getBabyByName(nick);
		}
		return seed;
	}

	/**
	 * 是否有可用的动物
	 * 
	 * @param babyName
	 * @return
	 */
	public boolean containsBaby(String babyName) {
		return validBabyMap.containsKey(babyName);
	}

	/**
	 * 该动物是否存在且可用
	 * 
	 * @param babyName
	 * @return
	 */
	public boolean packageBabyContains(String babyName) {
		// Unlike containsBaby this also accepts an unusable entry whose used flag is true, e.g. an
		// animal priced in F_coin.
		BaseSeed seed = validBabyMap.get(babyName);
		if (null == seed) {
			seed = invalidBabyMap.get(babyName);
		}
		if (null == seed) {
			return false;
		}
		return seed.isUsed();
	}

	/**
	 * 是否是花类
	 * 
	 * @param seedName
	 * @return
	 */
	public boolean isFlower(String seedName) {
		// The cast relies on both crop maps holding Seed objects from parseFarmSeed.
		Seed seed = (Seed) validSeedMap.get(seedName);
		if (null == seed) {
			seed = (Seed) invalidSeedMap.get(seedName);
		}
		if (null != seed) {
			return seed.isFlower();
		}
		return false; // 查都查不到肯定不是花
	}

	/**
	 * 解析种子
	 * 
	 * @param bean
	 */
	public void initSeeds(MorphDynaBean bean, String path, int seedType) {
		// vms receives usable entries and tms unusable ones for the kind chosen by seedType.
		Map<String, BaseSeed> tms = null;
		Map<String, BaseSeed> vms = null;
		if (seedType == 2) {
			vms = validBabyMap;
			tms = invalidBabyMap;
		} else {
			vms = validSeedMap;
			tms = invalidSeedMap;
		}
		try {
			// 种子数据
			Set<Map.Entry<String, Object>> sms = JsonUtils.getMapValue(bean, path).entrySet();
			// Each key of the JSON map at path becomes the entry's nickname.
			for (Map.Entry<String, Object> me : sms) {
				String key = me.getKey();
				Object ov = me.getValue();
				BaseSeed seed = null;
				if (seedType == 2) {
					seed = parseBabySeed(ov);
				} else {
					seed = parseFarmSeed(ov);
				}
				// afterPropertiesSet runs only once every parsed field and the nickname are set,
				// and before the entry is classified or ranked.
				seed.setNick(key);
				// 重要！！需要计算一些自定义的属性
				seed.afterPropertiesSet();

				// 判断是否是可用的
				if (seed.isUsed() && seed.getPriceType() != 2) {
					if (seedType == 2) {
						if (maxBabyLevel < seed.getLevelNeed()) {
							maxBabyLevel = seed.getLevelNeed();
						}
					} else {
						if (maxSeedLevel < seed.getLevelNeed()) {
							maxSeedLevel = seed.getLevelNeed();
						}
					}
					// A nickname seen again replaces the earlier entry in the map.
					vms.put(seed.getNick(), seed);
				} else {
					tms.put(seed.getNick(), seed);
				}
			}
		} catch (Exception ex) {
			// 什么异常都走这里
			logger.error(MessageFactory.getMessage("sunfarm.farm.StoreAction.m2"), ex);
		}
		// Runs even after a logged exception, so the orderings reflect whatever was parsed.
		sortSeed(vms, seedType);
	}

	/**
	 * Kind 1 is crops.
	 */
	public void initSeeds(MorphDynaBean bean, String path) {
		initSeeds(bean, path, 1);
	}

	/**
	 * Kind 2 is animals.
	 */
	public void initBabies(MorphDynaBean bean, String path) {
		initSeeds(bean, path, 2);
	}

	/**
	 * Default JSON paths for crops and for animals.
	 */
	public void initSeeds(MorphDynaBean bean) {
		initSeeds(bean, "data.farm.seeds");
	}

	public void initBabies(MorphDynaBean bean) {
		initBabies(bean, "data.ranch.babies");
	}

	/**
	 * 是否有可用的种子
	 * 
	 * @param seed
	 * @return
	 */
	public boolean containsSeed(String seed) {
		return validSeedMap.containsKey(seed);
	}

	/**
	 * 该种子是否存在且可用
	 * 
	 * @param seed
	 * @return
	 */
	public boolean packageSeedContains(String seed) {
		BaseSeed bs = validSeedMap.get(seed);
		if (null == bs) {
			bs = invalidSeedMap.get(seed);
		}
		if (null == bs) {
			return false;
		}
		return bs.isUsed();
	}

	/**
	 * Crops load before animals, and the file writers run last so they see both catalogs.
	 */
	public void init(MorphDynaBean bean) {
		this.bean = bean;
		initSeeds(bean);
		initBabies(bean);
		writeSeedReferenceFile();
	}

	/**
	 * 本地初始化
	 * 
	 * @return
	 */
	public boolean initFromLocal() {
		// bean is set only by a successful read and parse; a bean left from an earlier init also
		// counts here.
		loadDataFromLocal();
		if (null != bean) {
			initSeeds(bean);
			initBabies(bean);
			writeSeedReferenceFile();
			return true;
		}
		return false;
	}

	/**
	 * 将数据写入本地
	 */
	public void writeDataToLocal(String content) {
		// Path built from the configured website and email under conf/; each call overwrites the
		// file, and write errors are swallowed.
		File file = new File("conf/" + Config.getInstance().getWebsite() + "_store_"
				+ Config.getInstance().getEmail() + ".data");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			pw.println(content);
		} catch (Exception ex) {
		} finally {
			if (null != pw) {
				try {
					pw.close();
				} catch (Exception pwex) {
				}
			}
		}
	}

	/**
	 * 加载数据从本地
	 */
	public void loadDataFromLocal() {
		File file = new File("conf/" + Config.getInstance().getWebsite() + "_store_"
				+ Config.getInstance().getEmail() + ".data");
		if (!file.exists()) { // 文件不存在则不加载
			return;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = br.readLine()) != null) {
				// Line breaks are rewritten as CRLF before the text is parsed.
				sb.append(line).append("\r\n");
			}
			// Any read or parse failure is swallowed and leaves bean unchanged.
			bean = JsonUtils.jsToJava(sb.toString());
		} catch (Exception ex) {
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (Exception ex2) {
				}
			}
		}
	}

	/**
	 * 写入自动化种植文件
	 */
	public void writeAutoSeedFile() {
		File file = new File("conf/" + Config.getInstance().getWebsite() + "_autoseed_"
				+ Config.getInstance().getEmail() + ".txt");
		PrintWriter pw = null;
		logger.info(MessageFactory.getMessage("sunfarm.DataMap.m1"));
		try {
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			// Rows run to the larger max level; the kind with the lower max repeats its top pick.
			// Example: crops to 30 and animals to 20 give the level-20 animal on rows 21 to 30.
			int maxLevel = Math.max(maxBabyLevel, maxSeedLevel);
			// Loops over the crop sort types; the animal map needs the same keys, which sortSeed
			// puts for each kind once initBabies has run.
			Set<Integer> autoTypeSet = sortedSeedMap.keySet();
			for (int sType : autoTypeSet) {
				String title = "";
				switch (sType) {
				case SORT_BY_LEVEL:
					title = MessageFactory.getMessage("sunfarm.DataMap.m2");
					break;
				case SORT_BY_MONEY:
					title = MessageFactory.getMessage("sunfarm.DataMap.m3");
					break;
				case SORT_BY_EXP:
					title = MessageFactory.getMessage("sunfarm.DataMap.m4");
					break;
				default:
					break;
				}
				Map<Integer, String> babiesLevels = sortedBabyMap.get(sType);
				Map<Integer, String> seedLevels = sortedSeedMap.get(sType);
				pw.print(title);
				pw.print("(autoSelectType=" + sType);
				pw.println(")");

				for (int i = 1; i <= maxLevel; i++) {
					String seedNick = null;
					String babyNick = null;
					if (i > maxSeedLevel) {
						// 等级高于最大等级,取最大等级的种子
						seedNick = seedLevels.get(maxSeedLevel);
					} else {
						seedNick = seedLevels.get(i);
					}
					if (i > maxBabyLevel) {
						babyNick = babiesLevels.get(maxBabyLevel);
					} else {
						babyNick = babiesLevels.get(i);
					}
					// Only usable entries are looked up; a null nickname or an absent entry just
					// leaves that column out.
					BaseSeed seed = validSeedMap.get(seedNick);
					BaseSeed baby = validBabyMap.get(babyNick);
					pw.print(MessageFactory.getMessage("sunfarm.DataMap.m5", i));
					if (null != seed) {
						pw.print("\t\t\t\t"
								+ MessageFactory.getMessage("sunfarm.DataMap.m6", seed.getNick(),
										seed.getName(), seed.getLevelNeed(),
										FORMATTER.format(seed.getTimeMoney()),
										FORMATTER.format(seed.getTimeExp())));
					}
					if (null != baby) {
						pw.print("\t\t\t\t"
								+ MessageFactory.getMessage("sunfarm.DataMap.m7", baby.getNick(),
										baby.getName(), baby.getLevelNeed(),
										FORMATTER.format(baby.getTimeMoney()),
										FORMATTER.format(baby.getTimeExp())));
					}
					pw.println();
				}
				pw.println("============================================================================");
			}
			logger.info(MessageFactory.getMessage("sunfarm.DataMap.m8", file.getAbsolutePath()));
		} catch (Exception ex) {
			logger.error(MessageFactory.getMessage("sunfarm.DataMap.m9"), ex);
		} finally {
			if (null != pw) {
				pw.close();
			}
		}
	}

	/**
	 * 写入种子参考文件
	 */
	public void writeSeedReferenceFile() {
		File file = new File("conf/" + Config.getInstance().getWebsite() + "_seed_reference_"
				+ Config.getInstance().getEmail() + ".txt");
		PrintWriter pw = null;
		logger.info(MessageFactory.getMessage("sunfarm.DataMap.m10"));
		try {
			// Writes usable then unusable crops, then usable then unusable animals, each block in
			// level order.
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			pw.println(MessageFactory.getMessage("sunfarm.DataMap.m11"));
			// 先写入种子
			List<BaseSeed> seeds = new ArrayList<BaseSeed>();
			seeds.addAll(validSeedMap.values());
			LevelComparator lc = new LevelComparator();
			Collections.sort(seeds, lc);
			for (int i = 0; i < seeds.size(); i++) {
				pw.println(makeSeedOutput(seeds.get(i)));
			}
			seeds.clear();
			seeds.addAll(invalidSeedMap.values());
			Collections.sort(seeds, lc);
			for (int i = 0; i < seeds.size(); i++) {
				pw.println(makeSeedOutput(seeds.get(i)));
			}
			pw.println(MessageFactory.getMessage("sunfarm.DataMap.m12"));
			seeds.clear();
			seeds.addAll(validBabyMap.values());
			Collections.sort(seeds, lc);
			for (int i = 0; i < seeds.size(); i++) {
				pw.println(makeSeedOutput(seeds.get(i)));
			}
			seeds.clear();
			seeds.addAll(invalidBabyMap.values());
			Collections.sort(seeds, lc);
			for (int i = 0; i < seeds.size(); i++) {
				pw.println(makeSeedOutput(seeds.get(i)));
			}
			logger.info(MessageFactory.getMessage("sunfarm.DataMap.m13", file.getAbsolutePath()));
		} catch (Exception ex) {
			logger.error(MessageFactory.getMessage("sunfarm.DataMap.m14"), ex);
		} finally {
			if (null != pw) {
				pw.close();
			}
		}
		// 加入自动化种植文件写入
		writeAutoSeedFile();
	}

	/**
	 * 拼种子写入信息
	 * 
	 * @param seed
	 * @return
	 */
	protected String makeSeedOutput(BaseSeed seed) {
		// Builds one line: the unusable marker uses the same test as initSeeds, the price suffix
		// follows priceType, and the category is flower, other crop, or animal.
		StringBuffer buffer = new StringBuffer();
		buffer.append(seed.getNick());
		buffer.append(MessageFactory.getMessage("sunfarm.DataMap.m15", seed.getName(),
				seed.getLevelNeed(), FORMATTER.format(seed.getTimeExp()),
				FORMATTER.format(seed.getTimeMoney())));
		if (!seed.isUsed() || seed.getPriceType() == 2) {
			buffer.append(MessageFactory.getMessage("sunfarm.DataMap.m16"));
		}
		buffer.append(MessageFactory.getMessage("sunfarm.DataMap.m17", seed.getPrice()));
		// Price type 1 is gold; any other value, including 2, gets the other suffix.
		if (seed.getPriceType() == 1) {
			buffer.append(MessageFactory.getMessage("sunfarm.DataMap.m18"));
		} else {
			buffer.append(MessageFactory.getMessage("sunfarm.DataMap.m19"));
		}
		buffer.append(MessageFactory.getMessage("sunfarm.DataMap.m20"));
		if (seed instanceof Seed) {
			if (((Seed) seed).isFlower()) {
				buffer.append(MessageFactory.getMessage("sunfarm.DataMap.m21"));
			} else {
				buffer.append(MessageFactory.getMessage("sunfarm.DataMap.m22"));
			}
		} else {
			buffer.append(MessageFactory.getMessage("sunfarm.DataMap.m23"));
		}
		buffer.append(MessageFactory.getMessage("sunfarm.DataMap.m24", seed.getSalePrice(),
				seed.getSeason()));
		return buffer.toString();
	}

	static class LevelComparator implements Comparator<BaseSeed> {

		@Override
		public int compare(BaseSeed o1, BaseSeed o2) {
			// The tie-break on timeMoney is what lets sortByLevel keep the highest earner for each
			// level.
			int byLevel = Integer.valueOf(o1.getLevelNeed()).compareTo(o2.getLevelNeed());
			if (byLevel == 0) {
				return Double.valueOf(o1.getTimeMoney())
						.compareTo(Double.valueOf(o2.getTimeMoney()));
			}
			return byLevel;
		}

	}

	static class MoneyComparator implements Comparator<BaseSeed> {

		@Override
		public int compare(BaseSeed o1, BaseSeed o2) {
			return Double.valueOf(o1.getTimeMoney()).compareTo(Double.valueOf(o2.getTimeMoney()));
		}

	}

	static class ExpComparator implements Comparator<BaseSeed> {

		@Override
		public int compare(BaseSeed o1, BaseSeed o2) {
			return Double.valueOf(o1.getTimeExp()).compareTo(Double.valueOf(o2.getTimeExp()));
		}

	}
}
