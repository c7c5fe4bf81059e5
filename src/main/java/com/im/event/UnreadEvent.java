/*
 * Event carrying a single int type; its setter returns this so the call can be chained.
 */
package com.im.event;

public class UnreadEvent {
    private int type;

    public int getType() {
        return type;
    }

    public UnreadEvent setType(int type) {
        this.type = type;
        return this;
    }
}
