/*
 * Thin wrappers that register and unregister global-layout and pre-draw listeners on a view's
 * ViewTreeObserver. Each call looks up the observer from the view at the moment it runs. To detach
 * a listener, pass the same listener instance that was added.
 */
package com.cynorio.common;

import android.view.View;
import android.view.ViewTreeObserver;

import com.litesuits.common.assist.DeviceUtil;

public class ViewTreeUtil {
    /**
     * 添加全局Layout事件监听
     *
     * @param target   被监听的View
     * @param listener 监听事件
     */
    public static void addOnGlobalLayoutListener(final View target,
                                                 final ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver vto = target.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(listener);
    }

    /**
     * 移除全局Layout事件监听
     *
     * @param target   被监听的View
     * @param listener 监听事件
     */
    @SuppressWarnings("deprecation")
    public static void removeGlobalLayoutListener(final View target,
                                                  final ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver vto = target.getViewTreeObserver();
        // Jelly Bean and later use the correctly spelled removal method. Older releases only have
        // the deprecated spelling, which is why the deprecation warning is suppressed.
        if (DeviceUtil.hasJellyBean()) {
            vto.removeOnGlobalLayoutListener(listener);
        } else {
            vto.removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * 添加PreDraw事件监听
     *
     * @param target   被监听的View
     * @param listener 监听事件
     */
    public static void addOnPreDrawListener(final View target,
                                            final ViewTreeObserver.OnPreDrawListener listener) {
        ViewTreeObserver vto = target.getViewTreeObserver();
        vto.addOnPreDrawListener(listener);
    }

    /**
     * 移除PreDraw事件监听
     *
     * @param target   被监听的View
     * @param listener 监听事件
     */
    public static void removeOnPreDrawListener(final View target,
                                               final ViewTreeObserver.OnPreDrawListener listener) {
        // Removing a listener that was never added goes to the observer like any other call; this
        // wrapper adds no check of its own.
        ViewTreeObserver vto = target.getViewTreeObserver();
        vto.removeOnPreDrawListener(listener);
    }
}
