/*
 * Wraps one LiveEvent; the setter stores the given reference, so later changes to that object show
 * through here.
 */
package com.cynorio.event;

public class LiveReConnectEvent {
    /**
     * 重连事件，携带直播事件数据
     */
    private LiveEvent liveEvent;

    public LiveEvent getLiveEvent() {
        return liveEvent;
    }

    public LiveReConnectEvent setLiveEvent(LiveEvent liveEvent) {
        this.liveEvent = liveEvent;
        return this;
    }
}
