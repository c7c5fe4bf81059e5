/*
 * Display constants for chat messages; MAX_WIDTH is fixed once when Content first loads, e.g. a
 * 1080 px screen gives 720.
 */
package com.cynorio.chat.base;

import com.cynorio.util.DisplayUtil;

/**
 * 聊天消息显示用的常量
 */
public class IMMessageConstant {

    public static class Content {
        /** 文字气泡的最大宽度：屏幕宽度的 2/3 */
        public static final int MAX_WIDTH = DisplayUtil.getWidth() * 2 / 3;
    }
}
