/*
 * Wraps one int state value, fixed at construction and read back through getState.
 */
package com.cynorio.event;

/**
 * 达人状态变化
 */
public class DarenEvent {

    private int state;

    public DarenEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
