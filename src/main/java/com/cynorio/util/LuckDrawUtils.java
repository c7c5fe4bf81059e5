/*
 * Holds one process-wide flag that tells whether an exit is in progress, reached through a lazily
 * created singleton.
 */
package com.cynorio.util;

public class LuckDrawUtils {
    private static LuckDrawUtils utils;
    //是否正在退出
    private boolean isExiting = false;

    /**
     * Double-checked locking creates the instance on first use.
     */
    public static LuckDrawUtils getInstance() {
        if (utils == null) {
            synchronized (LuckDrawUtils.class) {
                if (utils == null) {
                    utils = new LuckDrawUtils();
                }
            }
        }
        return utils;
    }

    public boolean isExiting() {
        return isExiting;
    }

    public void setExiting(boolean exiting) {
        isExiting = exiting;
    }
}
