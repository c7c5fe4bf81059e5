/*
 * Singleton holding the current SiBoRefrese value, read and written by anything that calls
 * getInstance.
 */
package com.cynorio.globalstate;

/**
 * 此刻站播刷新状态
 */
public class SiboRefreshState {
    private static SiboRefreshState siboRefreshState;
    /**
     * Starts null, not one of the enum values, so readers must handle null until setState is first
     * called.
     */
    private SiBoRefrese state;

    public static SiboRefreshState getInstance() {
        if (siboRefreshState == null) {
            synchronized (SiboRefreshState.class) {
                if (siboRefreshState == null) {
                    siboRefreshState = new SiboRefreshState();
                }
            }
        }
        return siboRefreshState;
    }

    public SiBoRefrese getState() {
        return state;
    }

    public void setState(SiBoRefrese state) {
        this.state = state;
    }
}
