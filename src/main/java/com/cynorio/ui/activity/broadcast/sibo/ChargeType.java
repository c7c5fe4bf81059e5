/*
 * Marks where a recharge starts: the settings page or the release page.
 */
package com.cynorio.ui.activity.broadcast.sibo;

public enum ChargeType {
    FROM_SETTING,           //在设置页面充值
    FROM_RELEASE            //在发布私播页面充值
}
