package com.cynorio.jobs.calls;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.alipay.sdk.app.PayTask;
import com.cynorio.AppDriver;

/**
 * For the tests that pay, in place of the unpaid Alipay stand-in: the user pays, the pay provider's server tells the
 * backend that the order (out_trade_no of the order's pay args) is paid, and the app hears 9000.
 */
@Implements(PayTask.class)
public class PaidAlipay {

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showLoading) throws Exception {
        Matcher order = Pattern.compile("out_trade_no=\"([^\"]+)\"").matcher(orderInfo);
        boolean paid = order.find() && "success".equals(AppDriver.backend("/stub/paid?orderid=" + order.group(1)));
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
