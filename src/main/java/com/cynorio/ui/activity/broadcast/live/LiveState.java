package com.cynorio.ui.activity.broadcast.live;

/**
 * Input-box states tracked by LiveInputBox.changeUI; setting the same state again is ignored.
 */
public enum LiveState {
    STATE_ALL_HIDE,//隐藏掉所有的UI
    STATE_SOFTINPUT,//只出现软键盘
    STATE_GIFT,//出现礼物控件
    STATE_DICING,//骰子控件
    STATE_DAOJU,//道具控件
    STATE_LOTTERY//抽奖控件
}
