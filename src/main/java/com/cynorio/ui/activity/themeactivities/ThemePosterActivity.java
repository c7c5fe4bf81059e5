/*
 * Shows a theme-activity poster in a WebView, titled with the activity name from the launching
 * intent. onCreate injects the annotated views first. initView then creates the cookie manager and
 * loading dialog, which initData uses, so that order must hold. initData resets cookies and cache,
 * configures the WebView, shows the dialog, and loads the poster URL with the user name and stored
 * client key appended as path segments. Going back posts a ThemeDialogCloseEvent before the
 * activity closes.
 */
package com.cynorio.ui.activity.themeactivities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynorio.R;
import com.cynorio.event.ThemeDialogCloseEvent;
import com.cynorio.protocol.Api;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.Log;
import com.cynorio.util.SPUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * <p>Description: 主题活动海报界面</p>
 */
@ContentView(R.layout.layout_theme_poster)
public class ThemePosterActivity extends BaseActivity{
    /**
     * Filled by ViewUtils.inject in onCreate and null before that call, so initData and initEvent
     * must run after it.
     */
    @ViewInject(R.id.topBarWhite)
    TopBarWhite topBarWhite;
    @ViewInject(R.id.webView)
    WebView webView;
    private String mActivename;
    private String mPosterurl;
    private CihiDialog cihiDialog;
    private CookieManager cookieManager = null;   //cookie管理器
    /**
     * Stays empty until initData reads the "cihikey" preference; with nothing stored it remains
     * empty and the URL ends in "/mobilekey/".
     */
    private String mClientKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void unpackIntent(Intent intent) {
        // Both extras are used in initData: the activity name becomes the title and the poster URL
        // is the base of the address that is loaded.
        mPosterurl = intent.getStringExtra("posterurl");
        mActivename = intent.getStringExtra("activename");
    }

    @Override
    protected void initView() {
        cookieManager = CookieManager.getInstance();
        cihiDialog = CihiDialog.getInstance(this);
    }

    @Override
    protected void initEvent() {
        // The back arrow goes through onBackPressed so the close event is posted just as for the
        // hardware back key.
        topBarWhite.getLeftImageView().setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void initData() {
        topBarWhite.getTitleTextView().setText(mActivename);
        mClientKey = SPUtil.getInstance().getStringPreferences("cihikey", "");
        Log.d("ThemePoster", "mClientKey loaded");
        // Shown before the load starts; the chrome client below dismisses it when progress reaches
        // 100.
        cihiDialog.showCihiDialog(this);
        cookieManager.setAcceptCookie(true);
        // Session cookies, cache and history are cleared so each visit starts without state left
        // by an earlier page.
        cookieManager.removeSessionCookie();
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Mixed-content mode is set only when the SDK level is above 19.
        if (Build.VERSION.SDK_INT > 19){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress values below 100 leave the dialog up; only 100 closes it.
                if (newProgress == 100){
                    cihiDialog.dismissCihiDialog(ThemePosterActivity.this);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // Followed links load in this same WebView, and returning true marks the URL as
               // handled here.
               view.loadUrl(url);
                return true;
            }
        });
        mPosterurl += "/cihiuserno/"+ Api.getInstance().getUserName()+"/mobilekey/"+mClientKey;
        webView.loadUrl(mPosterurl);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after the base back handling so subscribers learn the poster closed; finish then
        // ends this activity.
        EventBus.getDefault().post(new ThemeDialogCloseEvent());
        finish();
    }
}
