/*
 * Shows the VIP introduction page from a fixed address in a WebView. init finds the navigation bar
 * and WebView and makes the left button finish the activity. It also installs a client that keeps
 * links inside the view and shows the loading dialog from page start to page finish. Afterwards it
 * enables JavaScript, starts cookie sync, removes session cookies, clears cache and history, picks
 * zoom settings by SDK level, loads the page and stops the sync.
 */
package com.cynorio.ui.activity.vip;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopNavigationBar;

public class VipIntroductionActivity extends BaseActivity implements View.OnClickListener{
    private TopNavigationBar vipNavigationBar;
    private CihiDialog cihiDialog;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_introduction);
        init();
    }

    private void init() {
        this.vipNavigationBar = (TopNavigationBar) this.findViewById(R.id.vipNavigationBar);
        this.webView = (WebView) this.findViewById(R.id.web);
        this.cihiDialog = CihiDialog.getInstance(this);
        this.vipNavigationBar.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                VipIntroductionActivity.this.finish();
            }
        });
        // Each loaded page, including ones reached by links, opens the dialog when it starts and
        // closes it when it finishes.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                VipIntroductionActivity.this.cihiDialog.showCihiDialog(VipIntroductionActivity.this);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                VipIntroductionActivity.this.cihiDialog.dismissCihiDialog(VipIntroductionActivity.this);
                super.onPageFinished(view, url);
            }

        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Cookie sync runs only around the load request; stopSync follows the loadUrl call.
        CookieSyncManager.createInstance(VipIntroductionActivity.this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        webView.clearCache(true);
        webView.clearHistory();
        // Below API 19 the far default zoom applies; from 19 on, overview mode mirrors the
        // wide-viewport setting already in place.
        if (Build.VERSION.SDK_INT < 19) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webView.getSettings().setLoadWithOverviewMode(
                    webView.getSettings().getUseWideViewPort());
        }

        // Built-in zoom lets the user zoom the single-column page.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.loadUrl("https://pages.vipservice.example/vip/vip5.html");
        CookieSyncManager.getInstance().stopSync();

    }

    @Override
    protected void onDestroy() {
        // Adds nothing beyond the base class.
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
