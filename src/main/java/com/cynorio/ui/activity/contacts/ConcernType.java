package com.cynorio.ui.activity.contacts;

/**
 *  关注类型
 */
public enum ConcernType {
    /**
     * 关注类型
     **/
    FOCUSTYPE,
    /**
     * 粉丝类型
     */
    FANTYPE,
    /**
     * 全部
     */
    ALLTYPE
}
