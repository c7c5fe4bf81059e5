/*
 * Lazily created singleton holding one visibility flag shared across the app.
 */
package com.cynorio.globalstate;

/**
 * 站播可见状态（全局）
 */
public class SiBoVisibleState {
    private static SiBoVisibleState state;
    /**
     * 是否可见
     */
    private boolean visible = true;

    public static SiBoVisibleState getInstance() {
        if (state == null) {
            synchronized (SiBoVisibleState.class) {
                if (state == null) {
                    state = new SiBoVisibleState();
                }
            }
        }
        return state;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The flag starts true, so it reads as visible until this is called with false.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
