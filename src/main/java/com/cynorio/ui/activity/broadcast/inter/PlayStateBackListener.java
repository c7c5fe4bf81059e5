/*
 * Callbacks to close every view, place a bet or send a gift.
 */
package com.cynorio.ui.activity.broadcast.inter;

public interface PlayStateBackListener {
    /**
     * 关闭所有的view
     */
    void closeAllView();

    /**
     * 下注
     */
    void playGame();

    /**
     * 发送礼物
     */
    void sendGift();

}
