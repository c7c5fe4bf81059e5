/*
 * Carries one hino String, null until setHino is called; the setter chains.
 */
package com.cynorio.event;

/**
 * 登录成功，携带hino
 */

public class LoginSuccessEvent {
    private String hino;

    public String getHino() {
        return hino;
    }

    public LoginSuccessEvent setHino(String hino) {
        this.hino = hino;
        return this;
    }
}
