/*
 * Holds the state of one farm plot as plain properties on top of FarmObject: pest count, water and
 * fertile percentages, fertilizer fruit increment, mouse count, and the sets of ids that put pests
 * or mice on it.
 */
package com.quanorix.xiaonei.sunfarm;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

/**
 * Land at sunfarm
 * 
 */
public class Land extends FarmObject implements Serializable {
	
	/**
	 * KillPestAction reads this as the number of kill requests to send for the plot.
	 */
	private int pestCount;
	
	/**
	 * Water Percent 
	 */
	private int water;
	
	/**
	 * Fertilizer increment fruit.
	 */
	private double fertilizerIncrementFruit;
	
	/**
	 * Fertile Percent
	 */
	private int fertile;
	
	private int mouse;
	
	/**
	 * who put pest on my land
	 */
	private Set<String> pesterList = Collections.emptySet();
	
	/**
	 * Like pesterList, this starts as the shared immutable empty set. The getter returns no null
	 * until a setter stores one, and adding to it before it is replaced throws
	 * UnsupportedOperationException.
	 */
	private Set<String> mouseer = Collections.emptySet();
	
	
	public int getPestCount() {
		return pestCount;
	}

	public void setPestCount(int pestCount) {
		this.pestCount = pestCount;
	}

	public int getWater() {
		return water;
	}

	public void setWater(int water) {
		this.water = water;
	}

	public int getFertile() {
		return fertile;
	}

	public void setFertile(int fertile) {
		this.fertile = fertile;
	}

	public Set<String> getPesterList() {
		return pesterList;
	}

	public void setPesterList(Set<String> pesterList) {
		this.pesterList = pesterList;
	}

	public double getFertilizerIncrementFruit() {
		return fertilizerIncrementFruit;
	}

	public void setFertilizerIncrementFruit(double fertilizerIncrementFruit) {
		this.fertilizerIncrementFruit = fertilizerIncrementFruit;
	}

	public int getMouse() {
		return mouse;
	}

	public void setMouse(int mouse) {
		this.mouse = mouse;
	}

	public Set<String> getMouseer() {
		return mouseer;
	}

	public void setMouseer(Set<String> mouseer) {
		this.mouseer = mouseer;
	}
	
}
