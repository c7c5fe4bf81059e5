/*
 * The two values that SiboRefreshState can hold.
 */
package com.cynorio.globalstate;

/**
 * 站播刷新枚举
 */
public enum SiBoRefrese {
    REQUEST_REFRESE,
    STOP_REFRESH
}
