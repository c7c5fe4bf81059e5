package com.cynorio.ui.activity.broadcast.sibo;

/**
 * Three states of a live session, as labelled per constant.
 */
public enum LiverOkState {
    //直播过程中的三种状态
    CONNECTING,         //接通中
    BECOMEVIP,          //成为vip
    SUBSCRIBE         //预约成功
}
