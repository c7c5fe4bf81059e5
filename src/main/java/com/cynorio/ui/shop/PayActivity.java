/*
 * Pays for either a shop order or a VIP membership through Alipay or WeChat Pay. onCreate reads
 * the "payvip" flag and the "payextra" bundle: membership fills vipId and vipPrice, while an order
 * fills allCound, order_no and isFromOrderList. The Alipay tap asks the server for signed pay
 * data, builds the pay string and runs PayTask on a worker thread, and the result comes back
 * through the handler to handlerPacketMsg. The WeChat tap fetches prepay fields and sends a
 * PayReq, and its outcome is received as a WXPaymentEvent. Both paths end a success in the same
 * three ways: a result code for the VIP caller, an OrderPaySuccess event for the order list, or
 * opening OrdersActivity.
 */
package com.cynorio.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cynorio.R;
import com.cynorio.event.OrderPaySuccess;
import com.cynorio.event.WXPaymentEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.goods.PayResult;
import com.cynorio.ui.activity.vip.VipPayActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.IpUtils;
import com.cynorio.util.Log;
import com.cynorio.util.NetUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

    private TextView external_txt_value;
    private RelativeLayout pay_page;
    private RelativeLayout wx_pay_page;

    /**
     * 支付宝
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * 商品订单号
     */
    private String order_no = null;
    /**
     * 总价格
     */
    private String allCound = null;
    /**
     * Read from the "isorder" extra with false as the default; after a successful payment, true
     * posts OrderPaySuccess instead of opening OrdersActivity.
     */
    private boolean isFromOrderList = false;

    /**
     * 微信支付
     */
    private IWXAPI api;
    /**
     * Filled only when "payvip" is true; a non-null vipId selects the membership path in both pay
     * buttons when no order number is set.
     */
    private String vipId = null;
    private String vipPrice = null;
    /**
     * Static, so one value is shared by every PayActivity instance and each onCreate overwrites
     * it; it is checked first when a payment succeeds.
     */
    private static boolean isFromVipPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_partner_pay);

        isFromVipPay = getIntent().getBooleanExtra("payvip", false);

        // The "payextra" bundle is required on both paths; without it the getString calls below
        // throw NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("payextra");
        if (isFromVipPay) {
            vipId = bundle.getString("id");
            vipPrice = bundle.getString("price");
        } else {
            allCound = bundle.getString("allCound");
            order_no = bundle.getString("orderId");
            isFromOrderList = bundle.getBoolean("isorder", isFromOrderList);
        }

        // initView must run first because initdata writes into the views it finds; the WeChat API
        // object is created afterwards, still before any tap can use it.
        initView();
        initdata();
        // 注册WX api
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    }

    @Override
    protected void initView() {
        TopBarWhite topbar = (TopBarWhite) findViewById(R.id.topBarWhite);
        // The top bar's back icon and the system back key both open the same confirm dialog
        // instead of leaving at once.
        topbar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertMenu();
            }
        });
        external_txt_value = (TextView) findViewById(R.id.external_txt_value);
        pay_page = (RelativeLayout) findViewById(R.id.pay_page);
        wx_pay_page = (RelativeLayout) findViewById(R.id.wx_pay_page);
    }

    @Override
    public void onBackPressed() {
        showAlertMenu();
    }

    private void showAlertMenu() {
        new CihiAlertDialog(this, new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
                // Leaving this way reports RESULT_OK to the caller.
                PayActivity.this.setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {

            }
        }, "会员支付", "你确定要放弃支付吗？", "取消", "确定").show();
    }

    private void initdata() {
        // Every "¥" is stripped and then a single one is added in front with a space; for example,
        // "¥12.50" is shown as "¥ 12.50".
        if (allCound != null) {
            try {
                if (allCound.contains("¥"))
                    allCound = allCound.replace("¥", "");
                external_txt_value.setText("¥ " + allCound);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For a membership the price shown comes from vipPrice instead.
        if (vipId != null && vipPrice != null) {
            external_txt_value.setText("¥ " + vipPrice);
        }

        pay_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An order number takes precedence over vipId. The order number is sent as
                // "getrsakey", and setRequestListener receives the callback together with the
                // path, parameters and method.
                if (order_no != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("getrsakey", order_no);
                    ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                        @Override
                        public void resultSuccess(String reponseResult) {
                            super.resultSuccess(reponseResult);
                            try {
                                JSONObject jsonObject = new JSONObject(reponseResult);
                                String status = jsonObject.optString("status");
                                // status is compared as text; "200" carries sign and signed inside
                                // "data", and any other value shows the server's "msg".
                                if (status.equals("200")) {
                                    String sign = null;
                                    String signed = null;
                                    JSONObject json = jsonObject.optJSONObject("data");
                                    sign = json.optString("sign");
                                    signed = json.optString("signed");
                                    payOrder(sign, signed);
                                } else {
                                    String showMessage = jsonObject.optString("msg");
                                    ToastUtil.show(showMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void resultFailure() {
                            super.resultFailure();
                        }
                    }, "/cihimobile/goods1_5_9/rsa/", params, "POST", false);

                } else if (vipId != null)
                    postPay(vipId);
            }
        });

        // Unlike the Alipay button, an empty order number counts as absent here, so the VIP branch
        // is tried next.
        wx_pay_page.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(order_no)) {
                postWXOrderPay(order_no);
            } else if (!TextUtils.isEmpty(vipId)) {
                postWXVipPay(vipId);
            }
        });
    }

    /**
     * Each check toasts and stops at the first failure: empty id, no network, WeChat not
     * installed, then a WeChat version too old to pay. The button stays disabled until the request
     * ends.
     */
    public void postWXOrderPay(String orderId) {
        if (StringUtil.isEmpty(orderId)) {
            ToastUtil.show(R.string.error_data);
        } else if (NetUtil.getAPNType(this) == NetUtil.NET_NONE) {
            ToastUtil.show(R.string.unnormalnet);
        } else if (!api.isWXAppInstalled()) {
            ToastUtil.show(R.string.wx_no_installed);
        } else if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtil.show(R.string.wxpay_no_support);
        } else {
            wx_pay_page.setEnabled(false);

            HashMap<String, String> params = new HashMap<>();
            params.put("orderid", orderId);
            params.put("spbill_create_ip", IpUtils.getIp());
            // 返回的结果集result
            ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                @Override
                public void resultSuccess(String reponseResult) {
                    // Re-enabled in both callbacks so the user can tap again after either outcome.
                    wx_pay_page.setEnabled(true);
                    try {
                        JSONObject rst = new JSONObject(reponseResult);
                        // A response carrying "msg" is taken as a refusal, and no request is sent.
                        // appId is optional, but each other field uses getString, so a missing one
                        // throws JSONException and no request is sent.
                        if (!rst.has("msg")) {
                            PayReq request = new PayReq();
                            request.appId = rst.optString("appid");
                            request.partnerId = rst.getString("partnerid");
                            request.prepayId = rst.getString("prepayid");
                            request.nonceStr = rst.getString("noncestr");
                            request.timeStamp = rst.getString("timestamp");
                            request.packageValue = rst.getString("package");
                            request.sign = rst.getString("sign");
                            // The outcome is not returned here; this activity handles it in
                            // onWXPayResultEvent.
                            api.sendReq(request);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void resultFailure() {
                    super.resultFailure();
                    wx_pay_page.setEnabled(true);
                }
            }, "/cihimobile/goods1_5_9/wxprepay/", params, "POST");
        }
    }

    /**
     * Same checks and response handling as postWXOrderPay, but this sends the membership id with
     * "type" set to "0" to the VIP prepay path.
     */
    public void postWXVipPay(String vipPayId) {
        if (StringUtil.isEmpty(vipPayId)) {
            ToastUtil.show(R.string.error_data);
        } else if (NetUtil.getAPNType(this) == NetUtil.NET_NONE) {
            ToastUtil.show(R.string.unnormalnet);
        } else if (!api.isWXAppInstalled()) {
            ToastUtil.show(R.string.wx_no_installed);
        } else if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtil.show(R.string.wxpay_no_support);
        } else {
            wx_pay_page.setEnabled(false);

            HashMap<String, String> params = new HashMap<>();
            params.put("id", vipPayId);
            params.put("type", "0");
            params.put("spbill_create_ip", IpUtils.getIp());
            // 返回的结果集result
            ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                @Override
                public void resultSuccess(String reponseResult) {
                    wx_pay_page.setEnabled(true);
                    try {
                        JSONObject rst = new JSONObject(reponseResult);
                        if (!rst.has("msg")) {
                            PayReq request = new PayReq();
                            request.appId = rst.optString("appid");
                            request.partnerId = rst.getString("partnerid");
                            request.prepayId = rst.getString("prepayid");
                            request.nonceStr = rst.getString("noncestr");
                            request.timeStamp = rst.getString("timestamp");
                            request.packageValue = rst.getString("package");
                            request.sign = rst.getString("sign");
                            api.sendReq(request);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void resultFailure() {
                    super.resultFailure();
                    wx_pay_page.setEnabled(true);
                }
            }, "/cihimobile/vip1_5_8/wxprepay/", params, "POST");
        }
    }

    /**
     * Membership Alipay flow: posts {"id": id} as JSON to a URL ending in the current user name,
     * then hands the returned sign pair to payVipOrder. onFailure shows the server's text, and
     * onError shows a generic HTTP error.
     */
    public void postPay(String id) {
        if (StringUtil.isEmpty(id)) {
            ToastUtil.show(R.string.error_data);
        } else if (NetUtil.getAPNType(this) == NetUtil.NET_NONE) {
            ToastUtil.show(R.string.unnormalnet);
        } else {
            try {
                String url = "https://b.payhost.example/cihimobile/vip1_5_7/getrsa/" + Api.getInstance().getUserName();
                JSONObject param = new JSONObject();
                param.put("id", id);
                CihiVolleyUtil.doPost(url, param, new JSONRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // optString gives "" for a missing key, so this single test rejects both
                        // missing and empty values.
                        if (!"".equals(jsonObject.optString("sign")) && !"".equals(jsonObject.optString("signed"))) {
                            String sign = null;
                            String signed = null;
                            try {
                                sign = jsonObject.getString("sign");
                                signed = jsonObject.getString("signed");
                                payVipOrder(sign, signed);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        ToastUtil.show(s);
                    }

                    @Override
                    public void onError(int i, String s) {
                        ToastUtil.showHttpError();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds sign, then &sign="signed", then the sign type; for example, sign "a=1" and signed
     * "XYZ" give a=1&sign="XYZ"&sign_type="RSA". Either value being null means nothing happens.
     */
    public void payOrder(String sign, String signed) {
        if ((sign != null) && (signed != null)) {
            try {
                // 完整的符合支付宝参数规范的订单信息
                final String payInfo = sign + "&" + "sign=" + "\"" + signed + "\"" + "&" + getSignType();
                Runnable payRunnable = () -> {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(PayActivity.this);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    Log.i("msp", result.toString());

                    // payV2 returns only after the Alipay flow ends; the result map is sent to the
                    // handler so handlerPacketMsg can read it on the main thread.
                    Message msg1 = new Message();
                    msg1.what = SDK_PAY_FLAG;
                    msg1.obj = result;
                    getHandler().sendMessage(msg1);
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pay string and thread as payOrder, but empty strings are also rejected here.
     */
    public void payVipOrder(String sign, String signed) {
        if (!StringUtil.isEmpty(sign) && !StringUtil.isEmpty(signed) && (sign != null) && (signed != null)) {
            try {
                // 完整的符合支付宝参数规范的订单信息
                final String payInfo = sign + "&" + "sign=" + "\"" + signed + "\"" + "&" + getSignType();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(PayActivity.this);
                        // 调用支付接口，获取支付结果
                        Map<String, String> result = alipay.payV2(payInfo, true);
                        Log.i("msp", result.toString());

                        Message msg1 = new Message();
                        msg1.what = SDK_PAY_FLAG;
                        msg1.obj = result;
                        getHandler().sendMessage(msg1);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultInfo = payResult.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultInfo, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    ToastUtil.showLongToast(PayActivity.this, "支付成功", Toast.LENGTH_SHORT);
                    // On success the order is VIP caller first, then order list, otherwise open
                    // the orders screen; every branch finishes this activity.
                    if (isFromVipPay) {
                        setResult(VipPayActivity.PAY_SUCCESS);
                        finish();
                    } else if (isFromOrderList) {
                        EventBus.getDefault().post(new OrderPaySuccess(order_no));
                        finish();
                    } else {
                        // Opens the order list for callers that are neither the VIP screen nor the
                        // order list.
                        startActivity(new Intent(PayActivity.this, OrdersActivity.class));
                        finish();
                    }

                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultInfo, "8000")) {
                        ToastUtil.showLongToast(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        ToastUtil.showLongToast(PayActivity.this, "支付失败", Toast.LENGTH_SHORT);

                    }

                }
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onWXPayResultEvent(WXPaymentEvent event) {
        // Only WeChat pay responses are handled here, and all others are ignored.
        if (event != null && event.getResp() != null && event.getResp().getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // Starts from the generic failure text, and only cancel and denied replace it.
            int errCode = event.getResp().errCode;
            String errStr = "支付失败";
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:  // 成功	展示成功页面
                    SuperActivityToast.create(this, "支付成功", 1500)
                            .setFrame(2)
                            .show();
                    if (isFromVipPay) {
                        setResult(VipPayActivity.PAY_SUCCESS);
                        finish();
                    } else if (isFromOrderList) {
                        EventBus.getDefault().post(new OrderPaySuccess(order_no));
                        finish();
                    } else {
                        startActivity(new Intent(PayActivity.this, OrdersActivity.class));
                        finish();
                    }
                    // Returns so the failure toast below is not shown after a success.
                    return;

                case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                    errStr = "支付取消";
                    break;

                case BaseResp.ErrCode.ERR_AUTH_DENIED://认证被否决。
                    errStr = "支付被拒绝";
                    break;

                default:
                    break;
            }

            // Shown for every code except ERR_OK, including codes not listed above.
            SuperActivityToast.create(this, errStr, 1500)
                    .setFrame(2)
                    .show();
        }
    }

    /**
     * Appended last in the Alipay pay string, with the value in double quotes like sign.
     */
    private String getSignType() {
        return "sign_type=" + "\"" + "RSA" + "\"";
    }
}
