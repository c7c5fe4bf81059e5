/*
 * Has no fields, so only its type carries meaning.
 */
package com.cynorio.event;

public class LogoutEvent {
    /**
     * 退出登录
     */
}
