/*
 * Seed data for an animal: adds young, adult and fruit timings, a fruit quantifier and harvest
 * flags to the BaseSeed fields. It only holds values, and toString prints both its own and the
 * inherited fields.
 */
package com.quanorix.xiaonei.sunfarm;

import java.io.Serializable;

/**
 * 幼崽(种子出来的结果)
 * 
 */
public class Baby extends BaseSeed implements Serializable {

    /**
     * Neither this nor youngTime feeds getTotalGrowingTime, so the inherited timeExp and timeMoney
     * use only totalTime and fruitTime.
     */
    private double adultTime;

    private double youngTime;

    private String fruitQuantifier;

    private int harvesType;

    private boolean autoHarvest;

    public double getAdultTime() {
        return this.adultTime;
    }

    public void setAdultTime(double adultTime) {
        this.adultTime = adultTime;
    }

    public double getYoungTime() {
        return this.youngTime;
    }

    public void setYoungTime(double youngTime) {
        this.youngTime = youngTime;
    }

    public String getFruitQuantifier() {
        return this.fruitQuantifier;
    }

    public void setFruitQuantifier(String fruitQuantifier) {
        this.fruitQuantifier = fruitQuantifier;
    }

    public int getHarvesType() {
        return this.harvesType;
    }

    public void setHarvesType(int harvesType) {
        this.harvesType = harvesType;
    }

    public boolean isAutoHarvest() {
        return this.autoHarvest;
    }

    public void setAutoHarvest(boolean autoHarvest) {
        this.autoHarvest = autoHarvest;
    }

    /**
     * Unlike BaseSeed.toString, this also prints fruitTime, though timeExp and timeMoney are still
     * left out.
     */
    public String toString() {
        return "Baby:{name:'" + this.getName() + "', nick:'" + this.getNick() + "', adultTime:" + this.adultTime + ", autoHarvest:"
                + this.autoHarvest + ", fruitTime:" + this.getFruitTime() + ", harvesType:" + this.harvesType + ", youngTime:" + this.youngTime
                + ", fruitQuantifier:'" + this.fruitQuantifier + "', baseFruit:" + this.getBaseFruit() + ", experience:" + this.getExperience()
                + ", incrementFruit:" + this.getIncrementFruit() + ", levelNeed:" + this.getLevelNeed() + ", price:" + this.getPrice() + ", priceType:"
                + this.getPriceType() + ", salePrice:" + this.getSalePrice() + ", season:" + this.getSeason() + ", totalTime:" + this.getTotalTime()
                + ", used:" + this.isUsed() + "}";
    }
}
