/*
 * Callback that receives an RtcPushEvent delivered from the lower layer.
 */
package com.cynorio.ui.activity.broadcast.inter;

import com.cynorio.event.RtcPushEvent;

public interface OnPushListener {
    /**
     * 底层传输过来的数据
     *
     * @param rtcPushEvent
     */
    void push(RtcPushEvent rtcPushEvent);
}
