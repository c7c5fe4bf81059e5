/*
 * Shows the VIP center: a WebView with a fixed image page, a join/renew button and a protocol
 * link. onCreate finds the views, wires the click handlers and loads the page. It then sets the
 * button label from the stored VIP end time. The button opens VipPayActivity and the link opens
 * VipRechargeActivity, each with a slide animation. refreshUI reacts to a VipControlEvent on the
 * main thread by switching the label to renew and, for the logged-in user, saving the new VIP end
 * time.
 */
package com.cynorio.ui.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.VipControlEvent;
import com.cynorio.protocol.Api;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.SPUtil;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class VipCenterActivity extends BaseActivity implements View.OnClickListener{
    private Button join_vip_btn;
    private TextView vipProtocol;
    private WebView webView;
    /**
     * Loaded by initData. Inside shouldOverrideUrlLoading the url parameter hides this field, so
     * that method loads the clicked address instead.
     */
    private static final String url = "https://pages.vipservice.example/ad/mbcl.png";
    private CookieManager cookieManager = null;   //cookie管理器
    /**
     * Runs on the main thread because it changes button text. Nothing happens when the event has
     * no VIP entity or no user info is stored for the current user name.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
   public void refreshUI(VipControlEvent event){
        if (event.getVipEntity() != null){
            Bundle bundle = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
            if (bundle != null){
                join_vip_btn.setText("续费");
                String hino = bundle.getString("hino");
                // The end time is saved only when the stored "hino" equals the current user name,
                // so the preference keeps the logged-in owner's value.
                if (hino.equals(Api.getInstance().getUserName())) {
                    SPUtil.getInstance().setOwnerVipEndTime(event.getVipEntity().getVipEndTime());
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        // initView must run first, because initEvent, initData and showIsVipView use the views and
        // cookie manager it assigns.
        initView();
        initEvent();
        initData();
        //判断是否是vip
        showIsVipView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initView() {
        join_vip_btn = (Button) findViewById(R.id.join_vip_btn);
        vipProtocol = (TextView) findViewById(R.id.vipprotocol);
        webView = (WebView)findViewById(R.id.webView);
        cookieManager = CookieManager.getInstance();
    }

    @Override
    protected void initData() {
        cookieManager.setAcceptCookie(true);
        // Session cookies, cache and history are cleared so the page is fetched fresh on each
        // visit.
        cookieManager.removeSessionCookie();
        CookieSyncManager.createInstance(VipCenterActivity.this);
        CookieSyncManager.getInstance().sync();
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView; returning true tells it the URL is handled.
                view.loadUrl(url);

                return true;
            }
        });

        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void initEvent() {
        join_vip_btn.setOnClickListener(this);
        vipProtocol.setOnClickListener(this);

        TopBarWhite vipTopBarWhite = (TopBarWhite) this.findViewById(R.id.topBarWhite);
        vipTopBarWhite.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Ids not listed leave intent null, so the check below starts nothing for them.
        switch (v.getId()) {
            case R.id.join_vip_btn:
                intent = new Intent(VipCenterActivity.this, VipPayActivity.class);
                break;

            case R.id.vipprotocol:
                intent = new Intent(VipCenterActivity.this, VipRechargeActivity.class);
                break;
        }
        if (intent != null){
            startActivity(intent);
            // The slide animation is applied only when an activity was started.
            overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
        }
    }
    public void showIsVipView(){
        // Example: an end time that BroadcastUtil.isVip accepts, with user info stored, shows
        // "续费"; an end time it rejects shows "马上成为会员". A VIP with no stored user info keeps the
        // layout's label.
        if (BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime())) {
            Bundle ubudle =  DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
            if (ubudle != null) {
                join_vip_btn.setText("续费");
            }
        }else {
            join_vip_btn.setText("马上成为会员");
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
