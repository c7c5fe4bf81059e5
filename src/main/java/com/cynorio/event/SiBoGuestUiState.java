/*
 * Holds two flags, isExit and goPlayer, plus a Bundle. Both flags start false and the Bundle
 * starts null, and each setter returns this for chaining.
 */
package com.cynorio.event;

import android.os.Bundle;

public class SiBoGuestUiState {
    public boolean isExit() {
        return isExit;
    }

    public SiBoGuestUiState setExit(boolean exit) {
        isExit = exit;
        return this;
    }

    /**
     * A reader sees false unless setExit(true) was called.
     */
    private boolean isExit=false;

    public boolean isGoPlayer() {
        return goPlayer;
    }

    public SiBoGuestUiState setGoPlayer(boolean goPlayer) {
        this.goPlayer = goPlayer;
        return this;
    }

    private boolean goPlayer=false;

    public Bundle getBundle() {
        return bundle;
    }

    public SiBoGuestUiState setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    private Bundle bundle;
}
