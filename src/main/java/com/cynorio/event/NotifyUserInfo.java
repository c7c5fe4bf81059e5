/*
 * Carries a string hino and a Bundle, each set through a setter that returns this.
 */
package com.cynorio.event;

import android.os.Bundle;

public class NotifyUserInfo {
    public String getHino() {
        return hino;
    }

    public NotifyUserInfo setHino(String hino) {
        this.hino = hino;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public NotifyUserInfo setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    /**
     * Starts empty rather than null; bundle stays null until set.
     */
    String hino="";
    Bundle bundle;
}
