/*
 * Serializable holder of one VIP end time, kept as a raw string with no parsing or date check.
 */
package com.cynorio.entity;

import java.io.Serializable;

/**
 * vip实体类
 */
public class VipEntity implements Serializable {

    String vipEndTime;

    public VipEntity() {
        super();
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }
}
