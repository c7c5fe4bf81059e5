/*
 * Reports whether loading finished for one gift: isOver starts false and giftId starts as an empty
 * string, not null. The setters chain.
 */
package com.cynorio.event;

/**
 * 礼物SVGA动画的加载状态
 */

public class LiveSvgaLoadState {

    private boolean isOver = false;
    private String giftId = "";

    public String getGiftId() {
        return giftId;
    }

    public LiveSvgaLoadState setGiftId(String giftId) {
        this.giftId = giftId;
        return this;
    }

    public boolean isOver() {
        return isOver;
    }

    public LiveSvgaLoadState setOver(boolean over) {
        isOver = over;
        return this;
    }
}
