/*
 * Carries a BroadcastInfo, an int position and a string from; each is set through a setter that
 * returns this.
 */
package com.cynorio.event;

import com.cynorio.entity.broadcast.BroadcastInfo;

public class UpdateBroadcastInfoEvent {
    private String from;

    public String getFrom() {
        return from;
    }

    public UpdateBroadcastInfoEvent setFrom(String from) {
        this.from = from;
        return this;
    }

    public BroadcastInfo getInfo() {
        return info;
    }

    public int getPosition() {
        return position;
    }

    public UpdateBroadcastInfoEvent setPosition(int position) {
        this.position = position;
        return this;
    }

    public UpdateBroadcastInfoEvent setInfo(BroadcastInfo info) {
        this.info = info;
        return this;
    }

    private BroadcastInfo info;
    /**
     * Stays 0 when setPosition is never called, the same value an explicit setPosition(0) gives,
     * so the two cases look alike to a reader.
     */
    private int position;

}
