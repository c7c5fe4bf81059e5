/*
 * Maps each online state to a Chinese text for display. Entries are picked by position, so
 * reordering, inserting or removing a constant shifts the text of every later position.
 */
package com.im.statecode;

/**
 * 云信在线状态的中文说明，顺序与 StatusCode 的取值一致（按 getValue() 下标取用）。
 */
public enum IMStatusCode {
    INVALID("未定义"),
    UNLOGIN("未登录"),
    NET_BROKEN("网络连接已断开"),
    CONNECTING("正在连接服务器"),
    LOGINING("正在登录"),
    SYNCING("正在同步数据"),
    LOGINED("已登录"),
    KICKOUT("你的帐号已在其他设备登录，请重新登录"),
    KICK_BY_OTHER_CLIENT("你已被其他端踢下线，请重新登录"),
    FORBIDDEN("帐号已被禁止登录"),
    VER_ERROR("客户端版本过低，请升级后登录"),
    PWD_ERROR("用户名或密码错误");

    private final String content;

    IMStatusCode(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
