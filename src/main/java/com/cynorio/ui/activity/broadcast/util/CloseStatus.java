/*
 * String codes for the ways a broadcast session can close, such as user exit, system exit,
 * reconnect or connect timeout, no-spend timeout, error, and user exit while reconnecting;
 * interface fields are implicitly public static final.
 */
package com.cynorio.ui.activity.broadcast.util;

public interface CloseStatus {

    /**
     * 用户手动退出
     */
    public String USER_CLOSE = "0";

    /**
     * 系统推出
     */
    public String SYSTEM_CLOSE = "1";

    /**
     * 网络重连超时
     */
    public String RECONNECT_OVERTIME_CLOSE = "2";

    /**
     * 无消耗超时
     */
    public String NO_SPEND_CLOSE = "5";

    /**
     * 出错关闭
     */
    public String LIVER_ERROR_CLOSE = "6";

    /**
     * 链接超时关闭
     */
    public String CONECTING_OVERTIME_CLOSE = "7";

    /**
     * 离开界面重连用户主动退出
     */
    public String RECONNECT_USER_CLOSE = "8";
}
