/*
 * Carries an Agora RtcEngine reference, set through a setter that returns this for chaining.
 */
package com.cynorio.event;

import io.agora.rtc.RtcEngine;

public class SiBoRecordEvent {
    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public SiBoRecordEvent setRtcEngine(RtcEngine rtcEngine) {
        this.rtcEngine = rtcEngine;
        return this;
    }

    private RtcEngine rtcEngine;
}
