/*
 * Carries one BaseResp from the opensdk library, set through a setter that returns this.
 */
package com.cynorio.event;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXPaymentEvent {
    public BaseResp getResp() {
        return resp;
    }

    public WXPaymentEvent setResp(BaseResp resp) {
        this.resp = resp;
        return this;
    }

    BaseResp resp;
}
