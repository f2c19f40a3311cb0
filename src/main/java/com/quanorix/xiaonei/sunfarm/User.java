package com.quanorix.xiaonei.sunfarm;

import java.io.Serializable;

/**
 * 用户
 * 
 * 
 */
public class User implements Serializable {
	private String id;
	private String name;
	/**
	 * SeedAction compares this level with a seed's required level.
	 */
	private int farmLevel;// user.data.level:1
	private int ranchLevel;// user.farm.level:1
	/**
	 * Kept as a double because the source value has a fractional part.
	 */
	private double money;// user.data.money_remain:1896.2
	private double farmExp;// user.data.experience:0
	private double ranchExp;// user.farm.animal_feed_experience:0
	/**
	 * The experience value given for the next level, taken as is and never computed here.
	 */
	private double nextFarmExp;// user.data.level_experience:15
	private double nextRanchExp;// user.farm.animal_feed_experience_total:300

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFarmLevel() {
		return farmLevel;
	}

	public void setFarmLevel(int farmLevel) {
		this.farmLevel = farmLevel;
	}

	public int getRanchLevel() {
		return ranchLevel;
	}

	public void setRanchLevel(int ranchLevel) {
		this.ranchLevel = ranchLevel;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public double getFarmExp() {
		return farmExp;
	}

	public void setFarmExp(double farmExp) {
		this.farmExp = farmExp;
	}

	public double getRanchExp() {
		return ranchExp;
	}

	public void setRanchExp(double ranchExp) {
		this.ranchExp = ranchExp;
	}

	public double getNextFarmExp() {
		return nextFarmExp;
	}

	public void setNextFarmExp(double nextFarmExp) {
		this.nextFarmExp = nextFarmExp;
	}

	public double getNextRanchExp() {
		return nextRanchExp;
	}

	public void setNextRanchExp(double nextRanchExp) {
		this.nextRanchExp = nextRanchExp;
	}

	@Override
	public String toString() {
		// Logs show users this way. For example, name "abc" and id "42" give "abc[42]".
		return name + "[" + id + "]";
	}
}
