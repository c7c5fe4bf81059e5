/*
 * Lets the user buy shells: it loads purchase options from the server into a three-column grid,
 * reads the current shell balance from WalletManager, and starts an Alipay or a WeChat payment for
 * the chosen option. The adapter callback writes the chosen option into item, and onClick parses
 * its count into addCount before any payment request, so every success path credits that count.
 * Alipay goes postPay, then the background PaymentEvent.Alipay handler that waits in PayTask, then
 * onAlipayResultEvent on the main thread. WeChat goes postWXPay, then api.sendReq, then
 * onWXPayResultEvent. Credited counts add up in mRechargeCount, which finishForResult returns to a
 * caller that asked for a result.
 */
package com.cynorio.ui.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.WalletManager;
import com.cynorio.event.PaymentEvent;
import com.cynorio.event.WXPaymentEvent;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.activity.goods.PayResult;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.IpUtils;
import com.cynorio.util.NetUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.litesuits.common.utils.LogUtil;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShellRechargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Marks a balance that has not loaded yet; the pay button refuses to go on while mBalanceCount
     * still holds it.
     */
    public static final int INVALID_SHELL_COUNT = -1;
    /**
     * Extra key under which finishForResult returns the total shells credited during this visit.
     */
    public static final String SHELL_RECHARGE_COUNT = "shellRechargeCount";

    /**
     * Boolean extra set only by startActivityForResult; when true, leaving the screen reports
     * mRechargeCount back to the caller.
     */
    public static final String ARGS_REQUEST_RESULT = "requestResult";
    /**
     * Extra read from a successful REQUEST_CODE_PAYMENT result to learn how many shells that
     * payment added.
     */
    public static final String ARGS_SHELL_COUNT = "count";
    /**
     * Toast text for each Alipay result status, used by onAlipayResultEvent for statuses other
     * than success; a status with no entry gives null, and the code then falls back to a generic
     * failure text.
     */
    private static final Map<String, String> ALIPAY_RESULT_CODES = new HashMap<>();
    private static final int REQUEST_CODE_PAYMENT = 1;

    static {
        ALIPAY_RESULT_CODES.put("9000", "订单支付成功");
        ALIPAY_RESULT_CODES.put("8000", "支付结果确认中，请勿重新提交。");
        ALIPAY_RESULT_CODES.put("4000", "订单支付失败");
        ALIPAY_RESULT_CODES.put("6001", "用户中途取消");
        ALIPAY_RESULT_CODES.put("6002", "网络连接出错");
        ALIPAY_RESULT_CODES.put("6004", "支付结果未知");
        ALIPAY_RESULT_CODES.put("其它", "未知错误");
    }

    private RecyclerView recyclerView;
    private ShellRechargeAdapter adapter;
    private IWXAPI api;
    /**
     * Option currently chosen in the grid, written by the adapter callback; it is null until a
     * choice is made and again after the chosen tile is tapped a second time.
     */
    private VirMoneyItem item;

    private ImageView zfbSelected;
    private ImageView wxSelected;
    private RelativeLayout zfbLayout;
    private RelativeLayout wxLayout;
    private ScrollView scrollView;
    private Button pay;
    private TextView mBalanceView;

    /**
     * Last known shell balance; it is replaced by the WalletManager reply and by each value that
     * increaseShell returns.
     */
    private int mBalanceCount = INVALID_SHELL_COUNT;
    /**
     * Total shells credited on this screen so far, sent back by finishForResult.
     */
    private int mRechargeCount = 0;
    /**
     * Shell count of the option being paid for; it is set when pay is pressed and read by the
     * success handlers, so each new pay tap replaces it.
     */
    private int addCount = 0;
    private int payWay = 0;// 0=支付宝,1=微信,默认为0
    private boolean mRequestResult;

    public static void startActivity(Activity context) {
        context.startActivity(new Intent(context, ShellRechargeActivity.class));
    }

    public static void startActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, ShellRechargeActivity.class);
        intent.putExtra(ARGS_REQUEST_RESULT, true);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_activity_shell_recharge);
        initVariables();
        initViews();
        initListener();
        // postWXPay and its callbacks use this WeChat handle, which is set only here.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened for a result, finishForResult has already set the result and
        // finished, so the default back handling must be skipped.
        if (!finishForResult()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful REQUEST_CODE_PAYMENT result is credited here; its count extra defaults
        // to 0, and the value increaseShell returns becomes the shown balance.
        if (requestCode == REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK) {
            SuperActivityToast.create(this, "充值成功", 1500).setFrame(2).show();
            int count = data.getIntExtra(ARGS_SHELL_COUNT, 0);
            mRechargeCount += count;
            mBalanceCount = WalletManager.getInstance().increaseShell(count);
            updateBalanceText();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initVariables() {
        final Intent intent = getIntent();
        if (intent != null) {
            // A missing extra means a plain launch, so nothing is returned on exit.
            mRequestResult = intent.getBooleanExtra(ARGS_REQUEST_RESULT, false);
        }
    }

    public void initListener() {
        zfbLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        pay.setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.zfbLayout:
                // Alipay is payWay 0; the two tick images show which method is active.
                payWay = 0;
                zfbSelected.setVisibility(View.VISIBLE);
                wxSelected.setVisibility(View.GONE);
                break;
            case R.id.wxLayout:
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                payWay = 1;
                zfbSelected.setVisibility(View.GONE);
                wxSelected.setVisibility(View.VISIBLE);
                break;
            case R.id.pay:
                // Three guards run in order: an option must be chosen, the balance must have
                // loaded, and repeat taps within 500 ms are ignored.
                if (item == null) {
                    SuperActivityToast.create(this, "请选择充值信息", 1500).setFrame(2).show();
                    return;
                }
                if (mBalanceCount == INVALID_SHELL_COUNT) {
                    SuperActivityToast.create(this, "获取余额信息失败", 1500).setFrame(2).show();
                    return;
                }
                if (CommonUtils.isFastDoubleClick(500L))
                    return;
                // Option fields are strings from the server, with name holding the shell count and
                // rmb the price. For example, name "100" and rmb "10.00" give addCount 100 and
                // money 10.0 and go on to payment; name "0" shows the invalid toast, and a
                // non-numeric name lands in the catch.
                try {
                    String id = item.getId();
                    addCount = Integer.valueOf(item.getName());
                    double money = Double.valueOf(item.getRmb());
                    if (addCount > 0 && money > 0d) {
                        // A payWay other than 0 or 1 sends no request.
                        switch (payWay) {
                            case 0:// 支付宝支付
                                postPay(id);
                                break;
                            case 1:// 微信支付
                                postWXPay(id);
                                break;
                        }

                    } else {
                        SuperActivityToast.create(this, "数量/金额无效", 1500).setFrame(2).show();
                    }
                } catch (NumberFormatException ex) {
                    SuperActivityToast.create(this, "处理充值参数时发生错误", 1500).setFrame(2).show();
                }
                break;
        }
    }

    private void initViews() {
        TopBarWhite topBar = (TopBarWhite) findViewById(R.id.topBar);
        // The back arrow works like onBackPressed, but on a plain launch it also plays the
        // slide-out animation.
        topBar.getLeftImageView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNonRapid(View v) {
                if (!finishForResult()) {
                    finish();
                    overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
                }
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        zfbSelected = (ImageView) findViewById(R.id.zfbSelected);
        wxSelected = (ImageView) findViewById(R.id.wxSelected);
        zfbLayout = (RelativeLayout) findViewById(R.id.zfbLayout);
        wxLayout = (RelativeLayout) findViewById(R.id.wxLayout);
        pay = (Button) findViewById(R.id.pay);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Options show three per row; the adapter callback writes the tapped option, or null on
        // deselect, into item.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(
                adapter = new ShellRechargeAdapter(this, (item) -> ShellRechargeActivity.this.item = item));

        mBalanceView = (TextView) findViewById(R.id.tv_balance);

        // The balance arrives asynchronously: until onGot runs, mBalanceCount stays
        // INVALID_SHELL_COUNT and paying is blocked. After an error it stays invalid, so paying
        // stays blocked for the rest of this visit.
        WalletManager.getInstance().getCount(WalletManager.AssetType.Shell, new WalletManager.OnGetListener() {
            @Override
            public void onGot(Object result) {
                // The result is cast straight to Integer, so the shell query must hand back a
                // boxed int.
                mBalanceCount = (Integer) result;
                updateBalanceText();
            }

            @Override
            public void onError(final String errorMessage) {
                SuperActivityToast.create(ShellRechargeActivity.this, "获取可用余额失败", 1500).setFrame(2).show();
            }
        });
        loadOptions();
    }

    private void updateBalanceText() {
        mBalanceView.setText(String.valueOf(mBalanceCount));
    }

    private boolean finishForResult() {
        // On a plain launch it returns false without finishing, so the caller picks its own exit.
        // Otherwise it sends RESULT_OK with mRechargeCount, even when that is 0.
        if (mRequestResult) {
            final Intent result = new Intent();
            result.putExtra(SHELL_RECHARGE_COUNT, mRechargeCount);
            setResult(Activity.RESULT_OK, result);
            finish();
            overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
            return true;
        }
        return false;
    }

    /**
     * 获取虚拟币充值项目
     */
    private void loadOptions() {
        // Expects a JSON object with an item array whose entries each carry id, name, rmb and
        // scale strings. Entries are appended to the adapter without clearing it first, and a
        // missing field throws and shows the failure toast.
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                try {
                    final JSONObject object = new JSONObject(result);
                    if (object.has("item")) {
                        final JSONArray items = object.getJSONArray("item");
                        // An empty or absent array leaves the grid empty and shows no message.
                        if (items.length() > 0) {
                            JSONObject jsonObj;
                            for (int i = 0, size = items.length(); i < size; i++) {
                                jsonObj = items.getJSONObject(i);
                                adapter.addItem(new VirMoneyItem().setId(jsonObj.getString("id"))
                                        .setName(jsonObj.getString("name"))
                                        .setRmb(jsonObj.getString("rmb"))
                                        .setScale(jsonObj.getString("scale"))
                                        .setSelect(false));
                            }
                            // The grid is redrawn once, after the whole batch has been added.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SuperActivityToast.create(ShellRechargeActivity.this, "获取充值信息失败", 1500).setFrame(2).show();
                }
            }

            @Override
            public void resultFailure() {
                SuperActivityToast.create(ShellRechargeActivity.this, "获取充值信息失败", 1500).setFrame(2).show();
            }
        }, "/cihimobile/vip1_5_8/virmoneylist/", "GET");
    }

    public void postPay(String id) {
        // Both early exits show a toast and send no request.
        if (StringUtil.isEmpty(id)) {
            ToastUtil.show(R.string.error_data);
            return;
        }
        if (NetUtil.getAPNType(this) == NetUtil.NET_NONE) {
            ToastUtil.show(R.string.unnormalnet);
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        // Posts the option id with type 1 to the signing endpoint; the reply must carry both an
        // order string and its signature.
        params.put("type", "1");
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                // Every failure here uses code 1, which onAlipayResultEvent shows as a plain
                // message toast.
                final PaymentEvent.AlipayResult errResult = new PaymentEvent.AlipayResult(1, "支付失败");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A msg field is handled as a failure, without reading the other fields.
                    if (jsonObject.has("msg")) {
                        onAlipayResultEvent(errResult);
                        return;
                    }

                    // The server's sign field holds the order string, and its signed field holds
                    // the signature.
                    String orderInfo = jsonObject.getString("sign");
                    String sign = jsonObject.getString("signed");
                    if (StringUtil.isEmpty(orderInfo) || StringUtil.isEmpty(sign)) {
                        onAlipayResultEvent(errResult);
                        return;
                    }

                    // 完整的符合支付宝参数规范的订单信息
                    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
                    // For example, order a=1 and signature xyz become
                    // a=1&sign="xyz"&sign_type="RSA". The event is posted rather than paid here
                    // because payV2 waits until the payment ends, so it runs in the background
                    // subscriber onAlipayEvent.
                    EventBus.getDefault().post(new PaymentEvent.Alipay(payInfo));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onAlipayResultEvent(errResult);
                }
            }

            @Override
            public void resultFailure() {
                onAlipayResultEvent(new PaymentEvent.AlipayResult(1, "获取充值信息失败"));
            }
        }, "/cihimobile/vip1_5_8/getrsa/", params, "POST");
    }

    public void postWXPay(String id) {
        // Checks run in order and stop at the first failure: id, network, WeChat installed, then a
        // WeChat version new enough for payment.
        if (StringUtil.isEmpty(id)) {
            ToastUtil.show(R.string.error_data);
        } else if (NetUtil.getAPNType(this) == NetUtil.NET_NONE) {
            ToastUtil.show(R.string.unnormalnet);
        } else if (!api.isWXAppInstalled()) {
            ToastUtil.show(R.string.wx_no_installed);
        } else if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtil.show(R.string.wxpay_no_support);
        } else {
            // The button stays disabled until the prepay request answers, which blocks duplicate
            // orders; both callbacks re-enable it first.
            pay.setEnabled(false);
            final HashMap<String, String> params = new HashMap<>();
            params.put("id", id);
            params.put("type", "1");
            // Besides the option id, the prepay request carries the device IP under
            // spbill_create_ip.
            params.put("spbill_create_ip", IpUtils.getIp());
            ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                @Override
                public void resultSuccess(final String results) {
                    pay.setEnabled(true);
                    try {
                        // 解析返回的数据
                        JSONObject jsonObject = new JSONObject(results);
                        // A msg reply ends the attempt silently, with no toast.
                        if (jsonObject.has("msg")) {
                            return;
                        }

                        // Payment fields are copied as they come from the reply; appid is read
                        // leniently, and any other missing field throws and shows the failure
                        // toast.
                        final PayReq req = new PayReq();
                        req.appId = jsonObject.optString("appid");
                        req.partnerId = jsonObject.getString("partnerid");
                        req.prepayId = jsonObject.getString("prepayid");
                        req.nonceStr = jsonObject.getString("noncestr");
                        req.timeStamp = jsonObject.getString("timestamp");
                        req.packageValue = jsonObject.getString("package");
                        req.sign = jsonObject.getString("sign");

                        // sendReq only hands the request to WeChat, and the outcome arrives later
                        // as a WXPaymentEvent. A false return is reported through the Alipay
                        // result path with code 1, so the same kind of toast shows.
                        if (!api.sendReq(req)) {
                            onAlipayResultEvent(new PaymentEvent.AlipayResult(1, "充值失败"));
                        }
                    } catch (JSONException e) {
                        onAlipayResultEvent(new PaymentEvent.AlipayResult(1, "获取充值信息失败"));
                    }
                }

                @Override
                public void resultFailure() {
                    pay.setEnabled(true);
                    onAlipayResultEvent(new PaymentEvent.AlipayResult(1, "获取充值信息失败"));
                }
            }, "/cihimobile/vip1_5_8/wxprepay/", params, "POST");
        }

    }

    /**
     * Runs on a background thread because payV2 waits for the whole Alipay flow; its result map is
     * posted again so the screen work happens on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onAlipayEvent(PaymentEvent.Alipay event) {
        // 构造PayTask 对象
        final PayTask alipay = new PayTask(this);
        final Map<String, String> result = alipay.payV2(event.getPayArgs(), true);
        EventBus.getDefault().post(new PaymentEvent.AlipayResult(result));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onAlipayResultEvent(PaymentEvent.AlipayResult event) {
        // Code 0 carries the Alipay result map; any other code carries only a message, as built by
        // the failure paths above.
        if (event.getCode() == 0) {
            final PayResult payResult = new PayResult((Map<String, String>) event.getData());
            String resultStatus = payResult.getResultStatus();
            LogUtil.d("result: " + payResult.getResult() + "; memo: " + payResult.getMemo());

            // Only status 9000 credits addCount, updates the balance and closes the screen. For
            // example, status 6001 shows its mapped text and keeps the screen open.
            if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
                SuperActivityToast.create(this, "充值成功", 1500).setFrame(2).show();
                mRechargeCount += addCount;
                mBalanceCount = WalletManager.getInstance().increaseShell(addCount);
                updateBalanceText();
                finish();
            } else {
                final String errMsg = ALIPAY_RESULT_CODES.get(resultStatus);
                SuperActivityToast.create(this, TextUtils.isEmpty(errMsg) ? "充值失败" : errMsg, 1500)
                        .setFrame(2).show();
            }
        } else {
            SuperActivityToast.create(this, event.getMessage(), 1500).setFrame(2).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onWXPayResultEvent(WXPaymentEvent event) {
        // Ignores events that are not WeChat pay responses.
        if (event == null || event.getResp() == null || event.getResp().getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }

        String msg;
        switch (event.getResp().errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msg = "充值被拒绝";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: //用户点击取消并返回
                msg = "充值取消";
                break;
            case BaseResp.ErrCode.ERR_OK:  // 微信支付成功
                // Success credits addCount the same way as the Alipay path, then returns before
                // the shared failure toast.
                SuperActivityToast.create(this, "充值成功", 1500).setFrame(2).show();
                mRechargeCount += addCount;
                mBalanceCount = WalletManager.getInstance().increaseShell(addCount);
                updateBalanceText();
                finish();
                return;
            default:
                msg = "充值失败";
                break;
        }
        // Every code other than success ends here with its message.
        SuperActivityToast.create(this, msg, 1500).setFrame(2).show();
    }

}
