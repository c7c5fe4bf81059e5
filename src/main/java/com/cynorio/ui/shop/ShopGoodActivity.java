/*
 * Shows the detail of one good named by the "goodId" intent extra: an image banner, prices, stock,
 * a web detail page and a cart badge, plus chat, add-to-cart and buy-now actions. onCreate reads
 * extras and preferences, builds the views, then fires the detail request and the cart-count
 * request. The detail callback fills the goodV7 field, and the click handlers later read its
 * stock, price and other values, so before that response arrives those values are unset. The badge
 * count lives in bagCount and is mirrored to the "bagcount" preference. It is set from the server
 * count or raised by AddCartEvent increments.
 */
package com.cynorio.ui.shop;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.cynorio.R;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.ui.IMChatActivity;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.Constants;
import com.cynorio.entity.GoodV7;
import com.cynorio.event.AddCartEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.GlideImageLoader;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.umeng.socialize.UMShareAPI;
import com.youth.banner.Banner;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopGoodActivity extends BaseActivity implements View.OnClickListener {

    private TextView shopCartCount, name, newPrice, oldPrice, remainder,addToBag,buyNow;
    private ImageView back, bag, chat;
    private Banner banner;
    private WebView webView;
    private String goodId;

    /**
     * Last cart count parsed from the server; getBagCount copies it into bagCount.
     */
    private int count;//购物车数量
    /**
     * Client key from the "cihikey" preference, inserted into the detail page URL by initWebView.
     */
    private String mClientKey = "";

    /**
     * Session id of the customer-service account used for chat, read from the "config_mallcs"
     * preference with a fixed default.
     */
    private String serverHino;

    /**
     * Filled by the detail response; addToBag and buyNow read its remainder, price, name and other
     * fields.
     */
    private GoodV7 goodV7 = new GoodV7();

    /**
     * When the screen was opened from the cart, the bag icon just finishes back to it instead of
     * opening another cart screen.
     */
    private boolean fromShopCart;
    private CihiDialog cihiDialog;
    /**
     * Count shown on the cart badge. It starts from the cached preference and is replaced by
     * server counts or raised by events.
     */
    private int bagCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopgood);

        goodId = getIntent().getStringExtra("goodId");
        fromShopCart = getIntent().getBooleanExtra("fromshopcart", false);
        mClientKey = SPUtil.getInstance().getStringPreferences("cihikey", "");

        serverHino = SPUtil.getInstance().getStringPreferences("config_mallcs", "100100");

        // setupLayout has to run first: getData shows cihiDialog, which setupLayout creates, and
        // both callbacks write into views found there.
        setupLayout();
        getData();
        getBagCount();
    }

    private void setupLayout() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        bag = (ImageView) findViewById(R.id.bag);
        bag.setOnClickListener(this);

        shopCartCount = (TextView) findViewById(R.id.shopCartCount);

        // The cached count is shown at once so the badge is not blank until getBagCount answers.
        bagCount = SPUtil.getInstance().getIntPreferences("bagcount", 0);

        if(bagCount>0){
            shopCartCount.setVisibility(View.VISIBLE);
            // Counts above 99 are capped for display, e.g. 150 shows "99+".
            shopCartCount.setText(bagCount > 99 ? "99+" : String.valueOf(bagCount));
        }

        banner = (Banner) findViewById(R.id.banner);

        name = (TextView) findViewById(R.id.name);
        newPrice = (TextView) findViewById(R.id.newprice);
        oldPrice = (TextView) findViewById(R.id.oldprice);
        remainder = (TextView) findViewById(R.id.remainder);

        webView = (WebView) findViewById(R.id.webView);

        chat= (ImageView) findViewById(R.id.chat);
        chat.setOnClickListener(this);

        addToBag= (TextView) findViewById(R.id.addToBag);
        addToBag.setOnClickListener(this);
        buyNow= (TextView) findViewById(R.id.buyNow);
        buyNow.setOnClickListener(this);

        cihiDialog = CihiDialog.getInstance(this);
    }

    private void getData() {
        cihiDialog.showCihiDialog(this);
        // 获取商品详情
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("goodid", goodId);
        ApiByHTTP.getInstance().setRequestListener(httpPostCallback, "/cihimobile/goods1_5_9/gooddetail/", parameters, "POST", false);

        // Loads the customer-service account's user info only when it is not already stored
        // locally.
        if (DatabaseUtil.getUserInfo(serverHino) == null) {
            UserInfoUtil.getUserInfo(serverHino, SessionTypeEnum.P2P);
        }

    }

    /**
     * Sends no parameters. A response without a "data" object, or with a non-numeric count, throws
     * inside the try and lands in the generic catch, so the badge and the stored preference stay
     * as they were.
     */
    private void getBagCount() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

            @Override
            public void resultSuccess(String data) {
                super.resultSuccess(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject obj = jsonObject.optJSONObject("data");
                    String countText = obj.optString("count");
                    count = Integer.parseInt(countText);
                    bagCount = count;
                    if (count > 0) {
                        shopCartCount.setVisibility(View.VISIBLE);
                        // At 99 or below the server's own text is shown, e.g. "42".
                        shopCartCount.setText(count > 99 ? "99+" : countText);
                    } else {
                        shopCartCount.setVisibility(View.GONE);
                    }
                    SPUtil.getInstance().setIntPreferences("bagcount", count);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "/cihimobile/goods1_5_9/cartgoodscount/", parameters, "POST", false);
    }


    private HttpPostCallback httpPostCallback = new HttpPostCallback() {

        @Override
        public void resultSuccess(String data) {
            super.resultSuccess(data);

            cihiDialog.dismiss();

            try {
                
                JSONObject jsonObject = new JSONObject(data);

                // An "isshow" value of "0" marks the good as withdrawn; the screen shows a toast
                // and closes without filling any view.
                if (jsonObject.optString("isshow") != null && jsonObject.optString("isshow").equals("0")) {
                    // 商品已下架
                    ToastUtil.showToast(ShopGoodActivity.this,getResources().getString(R.string.goods_down),0);
                    onBackPressed();
                    return;
                }

                // Status "500" shows the server message and stops, leaving name, prices and banner
                // empty.
                if (jsonObject.optString("status").equals("500")) {
                    ToastUtil.show(jsonObject.optString("msg"));
                    return;
                }

                goodV7.setType(jsonObject.optString("type"));
                goodV7.setName(jsonObject.optString("name"));
                name.setText(goodV7.getName());
                goodV7.setDesc(jsonObject.optString("desc"));
                // "images" is a comma-separated list, e.g. "a.jpg,b.jpg" gives two banner pages.
                // When it is empty the single "imgurl" is used, and when both are empty the banner
                // gets an empty list.
                String image = jsonObject.optString("images");
                ArrayList<String> stringList = new ArrayList<>();
                if (!TextUtils.isEmpty(image)) {
                    String[] split = image.split(",");
                    stringList = new ArrayList<>(Arrays.asList(split));
                } else if (!TextUtils.isEmpty(jsonObject.optString("imgurl"))) {
                    stringList.add(jsonObject.optString("imgurl"));
                }

                goodV7.setImages(stringList);
                goodV7.setImgUrl(jsonObject.optString("imgurl"));
                banner.setImageLoader(new GlideImageLoader());
                banner.setIndicatorGravity(6);
                banner.setImages(goodV7.getImages());
                banner.isAutoPlay(false);
                banner.start();

                goodV7.setDetailUrl(jsonObject.optString("detailurl"));
                goodV7.setNewPrice(jsonObject.optString("newprice"));
                newPrice.setText(goodV7.getNewPrice());
                newPrice.setTypeface(Constants.TF_GOODPRICE_FONT);
                oldPrice.setText("市场价:￥" + jsonObject.optString("oldprice"));
                oldPrice.setTypeface(Constants.TF_GOODPRICE_FONT);
                goodV7.setRemainder(jsonObject.optString("remainder"));
                goodV7.setLimit(jsonObject.optString("limit"));
                remainder.setText("库存 " + goodV7.getRemainder() + " 件");

                // Runs last because initWebView reads the detail URL stored just above.
                initWebView();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void resultFailure() {
            super.resultFailure();
        }
    };

    /**
     * needUpdate asks for a fresh server count; otherwise the local count grows by the event's
     * amount, e.g. 98 plus 2 gives 100, which is stored and shown as "99+".
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void addCartSuccess(AddCartEvent event) {
        if (event.needUpdate()) {
            getBagCount();

        } else {
            bagCount += event.getAddCount();
            SPUtil.getInstance().setIntPreferences("bagcount", bagCount);
            if (bagCount > 0) {
                shopCartCount.setVisibility(View.VISIBLE);
                shopCartCount.setText(bagCount > 99 ? "99+" : String.valueOf(bagCount));
            } else {
                shopCartCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bag:
                if (fromShopCart) {
                    finish();
                } else {
                    startActivity(new Intent(this, ShoppingCartActivity.class));
                }
                break;
            case R.id.chat://联系客服
                // Tourist-mode users are sent to login instead; the add-to-cart and buy-now
                // branches do the same.
                if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                    UserLoginMode.getInstance().toLogin(this);
                } else {
                    intent = new Intent(this, IMChatActivity.class);
                    intent.putExtra("data", new ChatTransferData()
                            .setSessionType(SessionTypeEnum.P2P)
                            .setSessionId(serverHino)
                            .setFromGoodsInfo(true)
                    );
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                }
                break;
            case R.id.addToBag://加入购物车
                if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                    UserLoginMode.getInstance().toLogin(this);
                } else {
                    // Stock is normalised before checking: a null remainder (detail not loaded)
                    // becomes "0" and shows the sold-out toast. The literal "null" or "无" shows
                    // the insufficient-stock toast.
                    String rmd;
                    if (goodV7.getRemainder() == null) {
                        rmd = "0";
                    } else {
                        rmd = goodV7.getRemainder();
                    }
                    if (TextUtils.equals(rmd, "null") || TextUtils.equals(rmd, "无")) {
                        ToastUtil.showToast(this, "库存不足",0);
                    } else if (TextUtils.equals(rmd, "0")) {
                        ToastUtil.showToast(this, "该商品已售完",0);
                    } else {
                        addToCart();
                    }
                }
                break;
            case R.id.buyNow://立即购买
                if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                    UserLoginMode.getInstance().toLogin(this);
                } else {
                    String rmd;
                    if (goodV7.getRemainder() == null) {
                        rmd = "0";
                    } else {
                        rmd = goodV7.getRemainder();
                    }
                    if (TextUtils.equals(rmd, "null") || TextUtils.equals(rmd, "无")) {
                        ToastUtil.showToast(this, "库存不足",0);
                    } else if (TextUtils.equals(rmd, "0")) {
                        ToastUtil.showToast(this, "该商品已售完",0);
                    }else {
                        try {
                            // Order fields are packed into one bundle passed as "confirmextra"
                            // with submittype "1". The quantity is always 1.
                            Bundle bundle = new Bundle();
                            bundle.putString("total", goodV7.getNewPrice());
                            bundle.putString("isOrderFlag", "true");
                            bundle.putString("goodname", goodV7.getName());// 商品名称
                            bundle.putString("gooddesc", goodV7.getDesc());
                            bundle.putString("goodid", goodId);
                            if (StringUtil.isEmpty(goodV7.getImgUrl())) {
                                bundle.putString("goodimg", goodV7.getImgUrl());
                            } else {
                                bundle.putString("goodimg", goodV7.getImgUrl());
                            }
                            bundle.putString("newprice", goodV7.getNewPrice());
                            bundle.putString("count", String.valueOf(1));
                            bundle.putString("remainder", goodV7.getRemainder());
                            bundle.putString("limit", goodV7.getLimit());
                            bundle.putString("type", goodV7.getType());
                            // A second, numeric stock check: a remainder of zero or less stops
                            // here. A non-numeric remainder throws NumberFormatException, which
                            // the outer catch swallows, so nothing opens.
                            if (StringUtil.isEmpty(goodV7.getRemainder()) || Integer.parseInt(goodV7.getRemainder()) <= 0) {
                                ToastUtil.showToast(this, "库存不足", 0);
                                return;
                            }
                            // A negative price is rejected. An unparseable price also throws into
                            // the catch, and OrderConfirmActivity is not started.
                            if (Double.parseDouble(bundle.getString("newprice")) < 0) {
                                ToastUtil.showToast(this, "商品价格有误",0);
                            } else {
                                startActivity(new Intent(this, OrderConfirmActivity.class)
                                        .putExtra("confirmextra", bundle)
                                        .putExtra("submittype", "1")
                                );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to UMShareAPI so that share flows started from this screen receive
        // their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds one unit of this good through the "updatecart" request with type "add". Status "200"
     * posts AddCartEvent(1) for subscribers such as addCartSuccess. Any other status shows the
     * server's message.
     */
    private void addToCart() {
        cihiDialog.showCihiDialog(this);
        // addToBag stays unfocusable until the response arrives and resultSuccess restores it.
        addToBag.setFocusable(false);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "add");
        map.put("goodid", goodId);
        map.put("goodnum", "1");
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

            @Override
            public void resultSuccess(String data) {
                super.resultSuccess(data);

                cihiDialog.dismissCihiDialog(ShopGoodActivity.this);
                addToBag.setFocusable(true);

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optString("status").equals("200")) {
                        EventBus.getDefault().post(new AddCartEvent(1));
                        ToastUtil.showToast(ShopGoodActivity.this, "加入购物车成功", 0);
                    } else {
                        ToastUtil.showToast(ShopGoodActivity.this, jsonObject.optString("msg"), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void resultFailure() {
                super.resultFailure();
            }
        }, "/cihimobile/goods1_5_9/updatecart/", map, "POST", false);
    }

    private void initWebView() {

        try {
            if (!TextUtils.isEmpty(goodV7.getDetailUrl())) {
                String url = goodV7.getDetailUrl();
                // When the URL carries both placeholders, they are replaced with the user name and
                // client key. Otherwise a logged-in NORMAL-mode user with both values gets them
                // appended as a query, e.g. ".../p" becomes ".../p?cihiuserno=U&mobilekey=K".
                // Tourists get the URL unchanged.
                if (url.contains("[cihiuserno]") && url.contains("[mobilekey]")) {
                    url = url.replace("[cihiuserno]", Api.getInstance().getUserName()).replace("[mobilekey]", mClientKey);
                } else {
                    if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL) {
                        if (!TextUtils.isEmpty(Api.getInstance().getUserName()) && !TextUtils.isEmpty(mClientKey)) {
                            url += "?cihiuserno=" + Api.getInstance().getUserName() + "&mobilekey=" + mClientKey;
                        }
                    }
                }
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.getSettings().setLoadWithOverviewMode(true);
                // Allows mixed http/https content on Lollipop and later, where WebView blocks it
                // by default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                // From API 11 the zoom buttons are hidden through settings; older versions fall
                // back to the reflection in setZoomControlGone.
                if (Build.VERSION.SDK_INT >= 11) {
                    webView.getSettings().setDisplayZoomControls(false);
                } else {
                    setZoomControlGone(webView);
                }
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        super.handlerPacketMsg(msg);
        // Message 0 resizes the WebView to the display width and its current measured height. It
        // is skipped once onBackPressed has cleared the reference.
        switch (msg.what) {
            case 0:
                if (webView != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView
                            .getLayoutParams();
                    layoutParams.width = DisplayUtil.getWidth();
                    layoutParams.height = webView.getMeasuredHeight();
                    webView.setLayoutParams(layoutParams);
                    webView.requestLayout();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces WebView's private mZoomButtonsController field with a controller whose zoom
     * controls are hidden. Any reflection failure, such as a missing field, is printed and
     * ignored, and zooming keeps its default controls.
     */
    private void setZoomControlGone(View view) {
        Field field;
        try {
            field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (webView != null) {
            webView = null;
        }
        finish();
    }
}
