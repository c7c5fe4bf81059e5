/*
 * Takes the payment callback intent from the WeChat SDK and passes the result on the default
 * EventBus as a WXPaymentEvent, then closes. An intent the SDK does not handle closes the activity
 * in onCreate without posting. A request from the SDK also just closes it.
 */
package com.cynorio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynorio.event.WXPaymentEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果的回调入口：把结果交给 PayActivity / ShellRechargeActivity（WXPaymentEvent），然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The event is posted before finish. Subscribers on the default bus get the raw BaseResp
        // and read the payment outcome from it.
        EventBus.getDefault().post(new WXPaymentEvent().setResp(resp));
        finish();
    }
}
