package com.cynorio.util;

/**
 * 防止按钮连续点击
 */
public class CommonUtils {

    private static final long DEFAULT_INTERVAL = 500;
    private static final long FIVE_CLICK_INTERVAL = 500;

    private static long lastClickTime;
    private static long lastFiveClickTime;
    private static int fiveClickCount;

    /**
     * True when this tap comes within 500 ms of the tap before it (that tap is then ignored).
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isFastDoubleClick(long interval) {
        long time = System.currentTimeMillis();
        long delta = time - lastClickTime;
        // 同一次点击里的再次检查（如 BaseActivity.onClick 之后子类的检查）相隔不到 2 毫秒，不算连击
        if (delta > 1 && delta < interval) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * True on the fifth tap in a row, each within 500 ms of the one before; the count then starts
     * again.
     */
    public static synchronized boolean isFastFiveClick() {
        long time = System.currentTimeMillis();
        if (time - lastFiveClickTime < FIVE_CLICK_INTERVAL) {
            fiveClickCount++;
        } else {
            fiveClickCount = 1;
        }
        lastFiveClickTime = time;
        if (fiveClickCount >= 5) {
            fiveClickCount = 0;
            return true;
        }
        return false;
    }
}
