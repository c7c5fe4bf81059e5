/*
 * Keeps one shared int position, starting at 0, in a lazily created singleton.
 */
package com.cynorio.globalstate;

/**
 * 站播当前位置
 */
public class SiBoCurrentPoi {
    private static SiBoCurrentPoi poi;
    private int position = 0;

    public static SiBoCurrentPoi getInstance() {
        if (poi == null) {
            synchronized (SiBoVisibleState.class) {
                if (poi == null) {
                    poi = new SiBoCurrentPoi();
                }
            }
        }
        return poi;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns this, so a set can chain straight into a get on the same instance.
     */
    public SiBoCurrentPoi setPosition(int position) {
        this.position = position;
        return this;
    }

}
