/*
 * Shows one order. The goods, their summed total and the amount to pay come from the "extra"
 * bundle of the starting Intent and are drawn in initView. Postage, coupon amount, address, phone,
 * buyer message and timestamps are fetched from the order-detail endpoint and drawn by initInfo,
 * which a ready Bundle in an ORDER_INFOS message can also reach through handlerPacketMsg. For an
 * order in state 1 the pay and cancel buttons stay visible: pay opens PayActivity with the order
 * id and amount, and cancel asks for confirmation, calls the server, posts a CancelOrderEvent on
 * the default EventBus and leaves the screen.
 */
package com.cynorio.ui.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.event.CancelOrderEvent;
import com.cynorio.event.Event;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TopBarWhite topBarWhite;
    private TextView name, phone, address;
    private TextView allCounds, orderNum, payCounds, orderState, coinCounds;
    private TextView postCounds;
    private Button toPay, toNone;
    /**
     * Stays null until order details arrive from the server or an ORDER_INFOS message; initInfo
     * reads it and needs it set.
     */
    private Bundle orderInfo = null;
    /**
     * Running sum of price times quantity over the goods in the extra bundle. It is never reset,
     * so it holds the right total only because initView runs once.
     */
    private double allCound = 0;

    /**
     * Images are cached in memory only, not on disk.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(false).build();

    /**
     * Formats money with exactly two decimals, e.g. 12.5 as "12.50" and 3 as "3.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private TextView messageTV;
    private LinearLayout messageLL, buttonsLL;
    private String orderId;
    /**
     * The pay amount from the extra bundle, passed on unchanged to PayActivity.
     */
    private String payCound;
    private Bundle orderExtra;
    private RelativeLayout allRL, coinRL;
    private TextView orderBuildTime, orderPayTime, orderSendTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order_info);

        // The "extra" bundle is required: payCound, orderId and everything initView draws are read
        // from it.
        orderExtra = getIntent().getBundleExtra("extra");
        payCound = orderExtra.getString("payamount");
        orderId = orderExtra.getString("orderid");

        // initView must run before initListener, which sets listeners on the views initView looks
        // up; the detail request goes last so its callback finds the views ready.
        initView();
        initListener();

        getOrderDetail();

    }

    @Override
    protected void initView() {
        topBarWhite = (TopBarWhite) findViewById(R.id.topBarWhite);
        orderNum = (TextView) findViewById(R.id.orderNum);
        name = (TextView) findViewById(R.id.tvName);
        phone = (TextView) findViewById(R.id.phone);
        address = (TextView) findViewById(R.id.address);
        allCounds = (TextView) findViewById(R.id.tvOrderSum);
        coinCounds = (TextView) findViewById(R.id.order_gold);
        postCounds = (TextView) findViewById(R.id.tvOrderPostage);
        payCounds = (TextView) findViewById(R.id.tvOrderRemaining);
        toPay = (Button) findViewById(R.id.toPay);
        toNone = (Button) findViewById(R.id.toNone);
        messageTV = (TextView) findViewById(R.id.messageTV);
        buttonsLL = (LinearLayout) findViewById(R.id.buttonsLL);
        messageLL = (LinearLayout) findViewById(R.id.messageLL);
        orderState = (TextView) findViewById(R.id.orderState);

        orderNum.setText(orderExtra.getString("ordersn"));

        allRL = (RelativeLayout) findViewById(R.id.allRL);
        coinRL = (RelativeLayout) findViewById(R.id.coinRL);
        orderBuildTime = (TextView) findViewById(R.id.order_build_time);
        orderPayTime = (TextView) findViewById(R.id.order_pay_time);
        orderSendTime = (TextView) findViewById(R.id.order_send_time);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutOrder);
        // orderstate is a numeric string. Codes 2 and 9 both show the order_wait_send text, and 5
        // and 10 both show has_done; a code outside 1 to 11 leaves the state text as the layout
        // set it.
        int type = Integer.parseInt(orderExtra.getString("orderstate"));
        switch (type) {
            case 1:
                orderState.setText(getResources().getString(R.string.order_wait_pay));
                break;
            case 2:
                orderState.setText(getResources().getString(R.string.order_wait_send));
                break;
            case 3:
                orderState.setText(getResources().getString(R.string.order_has_send));
                break;
            case 4:
                orderState.setText(getResources().getString(R.string.has_cancel));
                break;
            case 5:
                orderState.setText(getResources().getString(R.string.has_done));
                break;
            case 6:
                orderState.setText(getResources().getString(R.string.refunding));
                break;
            case 7:
                orderState.setText(getResources().getString(R.string.reordering));
                break;
            case 8:
                orderState.setText(getResources().getString(R.string.has_close));
                break;
            case 9:
                orderState.setText(getResources().getString(R.string.order_wait_send));
                break;
            case 10:
                orderState.setText(getResources().getString(R.string.has_done));
                break;
            case 11:
                orderState.setText(getResources().getString(R.string.has_cancel_done));
                break;
            default:
                break;
        }

        // Pay and cancel are offered only for state 1.
        if (type != 1) {
            buttonsLL.setVisibility(View.GONE);
        }

        // payamount must parse as a number; e.g. "88" shows as "￥88.00".
        payCounds.setText("￥" + df.format(Double.parseDouble(orderExtra.getString("payamount"))));

        // Each entry of "order" is a Bundle for one item with goodsname, desc, nowprice, num,
        // goodsid and imgurl. A missing or empty list leaves the goods area empty and the total at
        // ￥0.00.
        final ArrayList<Bundle> goods = orderExtra.getParcelableArrayList("order");

        if (goods != null && goods.size() > 0) {
            for (int i = 0; i < goods.size(); i++) {
                final Bundle bundle = goods.get(i);
                if (bundle != null) {
                    View view = View.inflate(this, R.layout.item_order_info, null);
                    ImageView goodIV = (ImageView) view.findViewById(R.id.goodIV);
                    TextView goodName = (TextView) view.findViewById(R.id.goodName);
                    TextView goodInfo = (TextView) view.findViewById(R.id.goodInfo);
                    TextView goodPrice = (TextView) view.findViewById(R.id.goodPrice);
                    TextView howMany = (TextView) view.findViewById(R.id.howMany);
                    View divider = view.findViewById(R.id.v);
                    // The divider under the last row is hidden, so only rows between items are
                    // separated.
                    if (i == goods.size() - 1)
                        divider.setVisibility(View.GONE);
                    final ProgressBar goodIVP = (ProgressBar) view.findViewById(R.id.goodIVP);

                    goodName.setText(bundle.getString("goodsname"));
                    goodInfo.setText(bundle.getString("desc"));
                    double price = Double.parseDouble(bundle.getString("nowprice"));
                    int num = Integer.valueOf(bundle.getString("num"));
                    howMany.setText("x" + num);
                    // E.g. two items at 19.90 and one at 5 add 2 × 19.90 + 1 × 5 = 44.80, shown
                    // below as "￥44.80".
                    allCound += price * num;

                    layout.addView(view);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // isFastDoubleClick filters quick repeat taps so one tap opens a
                            // single ShopGoodActivity.
                            if (CommonUtils.isFastDoubleClick())
                                return;
                            OrderDetailActivity.this.startActivity(new Intent(OrderDetailActivity.this, ShopGoodActivity.class)
                                    .putExtra("goodId", bundle.getString("goodsid")));
                        }
                    });

                    // The middle-size thumbnail URL is loaded. The row's progress bar shows only
                    // while the load runs and is hidden on success, failure or cancel.
                    ImageLoader.getInstance().displayImage(PhotoThumbUtil.getUrlByThumbnail(bundle.getString("imgurl")
                            , PhotoThumbUtil.PhotoThumb.MIDDLEW), goodIV, mOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            goodIVP.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            goodIVP.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            goodIVP.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            goodIVP.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
        allCounds.setText("￥" + df.format(allCound));

    }

    private void initListener() {
        topBarWhite.getLeftImageView().setOnClickListener(this);
        toPay.setOnClickListener(this);
        toNone.setOnClickListener(this);
    }

    private void getOrderDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String data) {
                super.resultSuccess(data);
                try {
                    JSONObject result = new JSONObject(data);
                    // Status is compared as the string "200"; any other status shows the server's
                    // msg and leaves the detail fields as laid out.
                    if (result.optString("status").equals("200")) {
                        orderInfo = new Bundle();
                        JSONObject detail = result.optJSONObject("data");
                        orderInfo.putString("postpay", detail.optString("postpay"));
                        orderInfo.putString("address", detail.optString("address"));
                        orderInfo.putString("addrname", detail.optString("addrname"));
                        orderInfo.putString("addressee", detail.optString("addressee"));
                        orderInfo.putString("phone", detail.optString("phone"));
                        // optString turns a JSON null into the text "null", so message is mapped
                        // to "" here. paytime, posttime and ticketmoney keep that text, and
                        // initInfo checks for it.
                        orderInfo.putString("message", detail.isNull("message") ? "" : detail.optString("message"));

                        orderInfo.putString("createtime", detail.optString("createtime"));
                        orderInfo.putString("paytime", detail.optString("paytime"));
                        orderInfo.putString("posttime", detail.optString("posttime"));
                        orderInfo.putString("userticketid", detail.optString("userticketid"));
                        orderInfo.putString("ticketmoney", detail.optString("ticketmoney"));
                        // initInfo runs only after orderInfo holds every key it reads.
                        initInfo();
                    } else {
                        ToastUtil.show(result.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/cihimobile/goods1_5_9/orderdetail/", map, "POST", false);
    }

    private void cancelOrder() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "cancel");
        map.put("orderid", orderId);
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String data) {
                super.resultSuccess(data);
                try {
                    JSONObject result = new JSONObject(data);
                    if (result.optString("status").equals("200")) {
                        // The event carries the cancelled order id for any EventBus subscriber,
                        // and it is posted before onBackPressed closes this screen.
                        EventBus.getDefault().post(new CancelOrderEvent().setOrderNo(orderId));
                        onBackPressed();
                    } else {
                        ToastUtil.show(result.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/cihimobile/goods1_5_9/operorder/", map, "POST", false);
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        switch (msg.what) {
            // 服务器错误
            case 11:
                // Only codes 400 and 500 show a message; other error codes under what 11 pass
                // silently.
                if (msg.arg1 == 400) {
                    ToastUtil.showToast(OrderDetailActivity.this, "发送的请求不符合要求", Toast.LENGTH_SHORT);
                } else if (msg.arg1 == 500) {
                    ToastUtil.showToast(OrderDetailActivity.this, "服务器内部错误", Toast.LENGTH_SHORT);
                }
                break;
            // 订单信息
            case Event.ORDER_INFOS:
                // msg.obj must be a Bundle with the keys built in getOrderDetail, since initInfo
                // reads them directly.
                orderInfo = (Bundle) msg.obj;
                initInfo();
                break;
        }
    }

    private void initInfo() {
        // postpay must parse as a number, since Double.parseDouble throws otherwise.
        postCounds.setText("￥" + df.format(Double.parseDouble(orderInfo.getString("postpay"))));
        String coin = orderInfo.getString("ticketmoney");
        // An empty or "null" ticketmoney hides the coin row; otherwise it shows with two decimals,
        // e.g. "5" as "￥5.00".
        if (TextUtils.isEmpty(coin) || coin.equals("null"))
            coinRL.setVisibility(View.GONE);
        else
            coinCounds.setText("￥" + String.format("%.2f", Float.parseFloat(orderInfo.getString("ticketmoney"))));
        address.setText(orderInfo.getString("address") + orderInfo.getString("addrname"));
        name.setText(orderInfo.getString("addressee"));

        String phoneNumber = orderInfo.getString("phone");
        // Only an 11-character number is grouped 3-4-4, e.g. "12345678901" as "123 4567 8901"; any
        // other length leaves the phone view untouched.
        if (!StringUtil.isEmpty(phoneNumber) && phoneNumber.length() == 11)
            phone.setText(phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, 7) + " " + phoneNumber.substring(7, 11));

        String message = orderInfo.getString("message");
        // messageLL is made visible only for a non-empty message, which is drawn through
        // FaceConvertUtil.setTextKeepEmoji.
        if (message != null && message.length() > 0) {
            messageLL.setVisibility(View.VISIBLE);
            FaceConvertUtil.setTextKeepEmoji(messageTV, message);
        }

        // createtime is only checked for empty, while paytime and posttime below also treat the
        // text "null" as missing; a missing value shows the placeholder text.
        if (!StringUtil.isEmpty(orderInfo.getString("createtime")))
            orderBuildTime.setText(orderInfo.getString("createtime"));
        else
            orderBuildTime.setText("暂无信息");

        if (!StringUtil.isEmpty(orderInfo.getString("paytime")) && !"null".equals(orderInfo.getString("paytime")))
            orderPayTime.setText(orderInfo.getString("paytime"));
        else
            orderPayTime.setText("暂无信息");

        if (!StringUtil.isEmpty(orderInfo.getString("posttime")) && !"null".equals(orderInfo.getString("posttime")))
            orderSendTime.setText(orderInfo.getString("posttime"));
        else
            orderSendTime.setText("暂无信息");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftImageView:
                onBackPressed();
                break;
            case R.id.toNone:
                // The cancel request is sent only from onOk, after the user confirms; onCancel
                // does nothing.
                CihiAlertDialog dialog = new CihiAlertDialog(OrderDetailActivity.this
                        , new CihiAlertDialog.DialogListener() {
                    @Override
                    public void onOk() {
                        cancelOrder();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "取消订单", "确定取消订单么？");
                dialog.show();
                break;
            case R.id.toPay:
                // PayActivity gets payCound under "allCound", the order id and isorder true, with
                // payvip false. The amount is the one from the starting bundle, not the locally
                // summed goods total.
                Bundle bundle = new Bundle();
                bundle.putString("allCound", payCound);
                bundle.putString("orderId", orderId);
                bundle.putBoolean("isorder", true);
                startActivity(new Intent(OrderDetailActivity.this, PayActivity.class)
                        .putExtra("payvip", false)
                        .putExtra("payextra", bundle));
                break;
        }
    }


}
