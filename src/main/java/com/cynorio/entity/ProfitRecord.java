/*
 * A plain mutable earnings row with getters and setters and no logic.
 */
package com.cynorio.entity;

/**
 * 收益记录：来源名称、金额（元）、时间
 */
public class ProfitRecord {

    private String name;
    /**
     * money is a binary double, so a value like 0.1 is stored approximately; format it before
     * display.
     */
    private double money;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
