/*
 * Carries a BroadcastInfo and AppealParams between screens in memory. Both start null, and the
 * setters store the given references and return this.
 */
package com.cynorio.event;

import android.support.annotation.Nullable;

import com.cynorio.entity.AppealParams;
import com.cynorio.entity.broadcast.BroadcastInfo;

public class LocalBroadcastInfoEvent {
    /**
     * 在内存中传递广播信息，代替Activity传值
     */

    private BroadcastInfo info;

    private AppealParams params;    // 喇叭广播申诉参数

    public AppealParams getParams() {
        return params;
    }

    public LocalBroadcastInfoEvent setParams(AppealParams params) {
        this.params = params;
        return this;
    }

    public BroadcastInfo getInfo() {
        return info;
    }

    public LocalBroadcastInfoEvent setInfo(@Nullable BroadcastInfo info) {
        this.info = info;
        return this;
    }
}
