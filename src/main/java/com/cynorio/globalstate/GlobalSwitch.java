package com.cynorio.globalstate;

/**
 * 全局开关
 */
public class GlobalSwitch {
    /**
     * 是否允许站播重连
     */
    public static final boolean allowSiBoReconnect = false;
}
