/*
 * Callbacks the live input bar fires for its buttons, for typed text to send and for soft keyboard
 * changes.
 */
package com.cynorio.ui.activity.broadcast.live;

/**
 * 私播底部输入栏 LiveInputBox 的按钮回调。
 */
public interface OnLiveClickListener {
    void onMsgClisk();

    void onGiftClick();

    void onDicingClick();

    void onDaojuClick();

    /**
     * status 为 true 表示静音
     */
    void onAudioClick(boolean status);

    void onLotteryClick();

    void onSendButtonClick(String content);

    void onSoftChange();
}
