package com.cynorio.ui.activity.broadcast.sibo.constant;

/**
 * 私播列表的全局状态。
 */
public class SiBoGlobal {

    /** 列表预览视频是否静音 */
    public static boolean isMute = false;
}
