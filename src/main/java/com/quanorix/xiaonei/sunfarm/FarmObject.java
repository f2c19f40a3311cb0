/*
 * Serializable bean for one plot of land or ranch. It holds the owner, crop type, index, current
 * and next status with their start times, fruit counts, and the ids of users who stole from it or
 * were caught. The status "fruit" marks ripeness in the monitor and the actions. toString dumps
 * every field by reflection and returns an empty string if that fails.
 */
package com.quanorix.xiaonei.sunfarm;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

public class FarmObject implements Serializable {
	private String status;
	private String type;
	/**
	 * Plot position, posted by the actions as land.index.
	 */
	private int index;
	
	private double totalFruit;// 当前果子数
	private double incrementFruit;// 总共增长的果子数
	
	private Date stateStartTime;// 当前状态开始的时间
	private Date startTime;
	
	private String nextStatus;
	private Date nextStateStartTime;// 下个状态开始的时间
	
	/**
	 * Starts as the shared immutable empty set, so calling add on the getter's result throws
	 * UnsupportedOperationException. Add stealers through addStealer, or replace the whole set
	 * with setStealers.
	 */
	private Set<String> stealers = Collections.emptySet();

	/**
	 * Has the same immutable empty default as stealers but no adder, so replace it through
	 * setCaughtStealer.
	 */
	private Set<String> caughtStealer = Collections.emptySet();
	
	private String userId;// 所属用户的id
	
	private int season;// 当前阶段
	
	private int harvestType;// 收获的类型
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNextStatus() {
		return nextStatus;
	}

	public void setNextStatus(String nextStatus) {
		this.nextStatus = nextStatus;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getTotalFruit() {
		return totalFruit;
	}

	public void setTotalFruit(double totalFruit) {
		this.totalFruit = totalFruit;
	}

	public double getIncrementFruit() {
		return incrementFruit;
	}

	public void setIncrementFruit(double incrementFruit) {
		this.incrementFruit = incrementFruit;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Set<String> getStealers() {
		return stealers;
	}

	public void setStealers(Set<String> stealers) {
		this.stealers = stealers;
	}

	public void addStealer(String stealer) {
		// the default empty set is immutable, so replace it before adding
		if (null == stealers || stealers.isEmpty()) {
			// An empty set passed in through setStealers is also replaced, so later adds never
			// reach the caller's set.
			stealers = new HashSet<String>();
		}
		stealers.add(stealer);
	}

	public int getSeason() {
		return season;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	public Date getStateStartTime() {
		return stateStartTime;
	}

	public void setStateStartTime(Date stateStartTime) {
		this.stateStartTime = stateStartTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getNextStateStartTime() {
		return nextStateStartTime;
	}

	public void setNextStateStartTime(Date nextStateStartTime) {
		this.nextStateStartTime = nextStateStartTime;
	}

	public Set<String> getCaughtStealer() {
		return caughtStealer;
	}

	public void setCaughtStealer(Set<String> caughtStealer) {
		this.caughtStealer = caughtStealer;
	}

	public int getHarvestType() {
		return harvestType;
	}

	public void setHarvestType(int harvestType) {
		this.harvestType = harvestType;
	}

	public String toString() {
		try {
			return ToStringBuilder.reflectionToString(this);
		} catch (Exception e) {
			return "";
		}
	}
}
