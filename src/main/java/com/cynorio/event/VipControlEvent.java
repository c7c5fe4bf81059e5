/*
 * Carries one VipEntity.
 */
package com.cynorio.event;

import com.cynorio.entity.VipEntity;

public class VipControlEvent {
    public VipEntity getVipEntity() {
        return vipEntity;
    }

    /**
     * Returns void, so unlike a builder-style setter it cannot be chained.
     */
    public void setVipEntity(VipEntity vipEntity) {
        this.vipEntity = vipEntity;
    }

    VipEntity vipEntity;
}
