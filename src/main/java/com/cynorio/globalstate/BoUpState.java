/*
 * Holds one app-wide boolean that starts false, in a lazily created double-checked singleton; the
 * flag changes only through setUp.
 */
package com.cynorio.globalstate;

public class BoUpState {
    private static BoUpState state;
    private boolean isUp = false;

    public static BoUpState getInstance() {
        if (state == null) {
            synchronized (BoUpState.class) {
                if (state == null) {
                    state = new BoUpState();
                }
            }
        }
        return state;
    }

    public boolean isUp() {
        return isUp;
    }

    public void setUp(boolean up) {
        isUp = up;
    }
}
