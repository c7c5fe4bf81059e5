/*
 * Stand-in for the Alipay payment SDK: there is no Alipay app or server here, so every payment
 * ends unpaid, as if the user cancelled it (resultStatus 6001). It never answers paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocking call (made off the main thread); the answer is always "cancelled, not paid". */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
