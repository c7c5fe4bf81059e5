/*
 * Carries one isAuth flag, false unless setAuth(true) is called; the setter returns this.
 */
package com.cynorio.event;

public class IdentityAuthenEvent {
    //发送是否认证通知
    boolean isAuth=false;

    public boolean isAuth() {
        return isAuth;
    }

    public IdentityAuthenEvent setAuth(boolean auth) {
        isAuth = auth;
        return this;
    }
}
