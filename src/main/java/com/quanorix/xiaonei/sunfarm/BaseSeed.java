/*
 * Static attributes of a crop seed, such as growth time, seasons, yield and prices, plus two rates
 * derived from them. afterPropertiesSet must be called once all properties are set to compute
 * timeExp and timeMoney. Until then both read 0, and they are not recomputed when a setter changes
 * a value later. Both rates divide by getTotalGrowingTime.
 */
package com.quanorix.xiaonei.sunfarm;

import java.io.Serializable;

/**
 * 种子，苗的信息
 * 
 * 
 */
public class BaseSeed implements Serializable {

    /**
     * 苗/种子名称，其实就是种子的英文标识
     */
    private String name;

    /**
     * 苗/种子的中文名称
     */
    private String nick;

    /**
     * 总生长时间
     */
    private int totalTime;

    /**
     * 采摘时间
     */
    private double fruitTime;

    /**
     * 是否已经使用
     */
    private boolean used;

    /**
     * 要成为种子的级别
     */
    private int levelNeed;

    /**
     * 经过几季可以收获
     */
    private int season;

    /**
     * 一季产量
     */
    private int incrementFruit;

    /**
     * 水果的卖出价格
     */
    private double salePrice;

    /**
     * 一季上的基础产量
     */
    private int baseFruit;

    /**
     * 种子的购买价格
     */
    private int price;

    /**
     * 货币类型
     */
    private int priceType;

    /**
     * 付出经验值
     */
    private double experience;

    /**
     * 分时经验
     */
    protected double timeExp;

    /**
     * 分时收益
     */
    protected double timeMoney;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return this.nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isUsed() {
        return this.used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public int getLevelNeed() {
        return this.levelNeed;
    }

    public void setLevelNeed(int levelNeed) {
        this.levelNeed = levelNeed;
    }

    public int getSeason() {
        return this.season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getIncrementFruit() {
        return this.incrementFruit;
    }

    public void setIncrementFruit(int incrementFruit) {
        this.incrementFruit = incrementFruit;
    }

    public double getSalePrice() {
        return this.salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public int getBaseFruit() {
        return this.baseFruit;
    }

    public void setBaseFruit(int baseFruit) {
        this.baseFruit = baseFruit;
    }

    public int getPrice() {
        return this.price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPriceType() {
        return this.priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public double getExperience() {
        return this.experience;
    }

    public void setExperience(double experience) {
        this.experience = experience;
    }

    public double getFruitTime() {
        return this.fruitTime;
    }

    public void setFruitTime(double fruitTime) {
        this.fruitTime = fruitTime;
    }

    /**
     * 数据装载完毕后，进行timeExp和timeMoney的计算
     * 
     */
    public void afterPropertiesSet() {
        caculateTimeExp();
        caculateTimeMoney();
    }

    /**
     * 按总生长时间计算分时经验
     */
    protected void caculateTimeExp() {
        // Experience per 60 units of growing time; e.g. experience 2, baseFruit 10, incrementFruit
        // 0, season 2, totalTime 600, fruitTime 300 gives 2*10*2*60/900 ≈ 2.67. The double
        // experience promotes the whole expression, so there is no integer division, and a zero
        // growing time yields Infinity or NaN.
        timeExp = experience * (baseFruit + incrementFruit) * season * 60 / this.getTotalGrowingTime();
    }

    protected void caculateTimeMoney() {
        // Profit over all seasons minus the seed price, on the same 60-unit scale; e.g. salePrice
        // 5, 10 fruit per season, 2 seasons, price 40, growing time 900 gives (100-40)*60/900 = 4.
        timeMoney = (salePrice * (baseFruit + incrementFruit) * season - price) * 60 / this.getTotalGrowingTime();
    }

    protected double getTotalGrowingTime() {
        // The first season takes totalTime and each later season adds fruitTime; season 1 gives
        // totalTime alone, and season 0 would subtract one fruitTime.
        return totalTime + (season - 1) * fruitTime;
    }

    public double getTimeExp() {
        return timeExp;
    }

    public double getTimeMoney() {
        return timeMoney;
    }

    /**
     * Leaves out fruitTime, timeExp and timeMoney.
     */
    public String toString() {
        return "BaseSeed:{name:'" + this.name + "', nick:'" + this.nick + "', baseFruit:" + this.baseFruit + ", experience:" + this.experience
                + ", incrementFruit:" + this.incrementFruit + ", levelNeed:" + this.levelNeed + ", price:" + this.price + ", priceType:" + this.priceType
                + ", salePrice:" + this.salePrice + ", season:" + this.season + ", totalTime:" + this.totalTime + ", used:" + this.used + "}";
    }
}
