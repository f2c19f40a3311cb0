package com.quanorix.xiaonei.sunfarm;

import java.io.Serializable;

/**
 * 种子
 * 
 * 
 */
public class Seed extends BaseSeed implements Serializable {
	/**
	 * Stage lengths are kept as doubles, in the same unit as the inherited fruit and total times.
	 */
	private double sproutTime;// 幼苗阶段时间
	private double leafletTime;// 小叶阶段时间
	private double leafTime;// 绿叶阶段时间
	private double bloomTime;// 开花时间
	private boolean flower;// 是否是花

	public double getSproutTime() {
		return sproutTime;
	}

	public double getLeafletTime() {
		return leafletTime;
	}

	public double getLeafTime() {
		return leafTime;
	}

	public double getBloomTime() {
		return bloomTime;
	}

	public boolean isFlower() {
		return flower;
	}

	public void setSproutTime(double sproutTime) {
		this.sproutTime = sproutTime;
	}

	public void setLeafletTime(double leafletTime) {
		this.leafletTime = leafletTime;
	}

	public void setLeafTime(double leafTime) {
		this.leafTime = leafTime;
	}

	public void setBloomTime(double bloomTime) {
		this.bloomTime = bloomTime;
	}

	public void setFlower(boolean flower) {
		this.flower = flower;
	}

	/*
	 * 获得总生长时间(包括后续各季的开花和结果时间)
	 */
	protected double getTotalGrowingTime() {
		// Total time plus one more bloom and fruit phase for each season after the first. For
		// example, totalTime 20, season 3, fruitTime 4 and bloomTime 2 give 20 + 2 * (4 + 2) = 32.
		// Season 1 adds nothing, and season 0 would subtract one phase. The "* 1d" does not change
		// the value.
		return (this.getTotalTime() + (this.getSeason() - 1) * (getFruitTime() + bloomTime)) * 1d;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Seed:{");
		sb.append("name:'");
		sb.append(getName());
		sb.append("', nick:'");
		sb.append(getNick());
		sb.append("', bloomTime:");
		sb.append(bloomTime);
		sb.append(", flower:");
		sb.append(flower);
		sb.append(", fruitTime:");
		sb.append(getFruitTime());
		sb.append(", leafTime:");
		sb.append(leafTime);
		sb.append(", leafletTime:");
		sb.append(leafletTime);
		sb.append(", sproutTime:");
		sb.append(sproutTime);
		sb.append(", baseFruit:");
		sb.append(getBaseFruit());
		sb.append(", experience:");
		sb.append(getExperience());
		sb.append(", incrementFruit:");
		sb.append(getIncrementFruit());
		sb.append(", levelNeed:");
		sb.append(getLevelNeed());
		sb.append(", price:");
		sb.append(getPrice());
		sb.append(", priceType:");
		sb.append(getPriceType());
		sb.append(", salePrice:");
		sb.append(getSalePrice());
		sb.append(", season:");
		sb.append(getSeason());
		sb.append(", totalTime:");
		sb.append(getTotalTime());
		sb.append(", used:");
		sb.append(isUsed());
		sb.append("}");
		return sb.toString();
	}
}
