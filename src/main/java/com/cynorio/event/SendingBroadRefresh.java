/*
 * Carries an int broadcastState, a BroadcastInfo and a string tmpId; each setter returns this, so
 * all three can be set in one chained expression.
 */
package com.cynorio.event;

import com.cynorio.entity.broadcast.BroadcastInfo;

public class SendingBroadRefresh {
    /**
     * Stays 0 until setBroadcastState is called, while info and tmpId stay null.
     */
    private int broadcastState;
    private BroadcastInfo info;
    private String tmpId;

    public int getBroadcastState() {
        return broadcastState;
    }

    public SendingBroadRefresh setBroadcastState(int broadcastState) {
        this.broadcastState = broadcastState;
        return this;
    }

    public String getTmpId() {
        return tmpId;
    }

    public SendingBroadRefresh setTmpId(String tmpId) {
        this.tmpId = tmpId;
        return this;
    }

    public BroadcastInfo getInfo() {
        return info;
    }

    public SendingBroadRefresh setInfo(BroadcastInfo info) {
        this.info = info;
        return this;
    }
}
