/*
 * Shows the VIP identity page from a fixed address in a WebView. init finds the white top bar and
 * WebView and makes the bar's left image finish the activity. It also installs a client that keeps
 * links in the view and ties the loading dialog to page start and finish. It then enables
 * JavaScript, starts cookie sync, removes session cookies, clears cache and history, sets zoom and
 * layout by SDK level, loads the page and stops the sync.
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
import com.cynorio.ui.widget.TopBarWhite;

public class VipIdentityActivity extends BaseActivity {
    private TopBarWhite topBarWhite;
    private CihiDialog cihiDialog;


    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_identity);
        this.init();
    }


    private void init() {
        this.topBarWhite = (TopBarWhite) this.findViewById(R.id.topBar);
        this.webView = (WebView) this.findViewById(R.id.web);
        this.cihiDialog = CihiDialog.getInstance(this);
        this.topBarWhite.getLeftImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                VipIdentityActivity.this.finish();
            }
        });

        // Start and finish callbacks are paired for each page, so the dialog opened on start is
        // closed when that page finishes.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                VipIdentityActivity.this.cihiDialog.showCihiDialog(VipIdentityActivity.this);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                VipIdentityActivity.this.cihiDialog.dismissCihiDialog(VipIdentityActivity.this);
                super.onPageFinished(view, url);
            }

        });
        webView.getSettings().setJavaScriptEnabled(true);

        // Sync is started here and stopped right after the load is requested.
        CookieSyncManager.createInstance(VipIdentityActivity.this);//同步cookie
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        webView.clearCache(true);
        webView.clearHistory();
        // Before API 19 the far default zoom is used; otherwise overview mode follows the current
        // wide-viewport setting.
        if (Build.VERSION.SDK_INT < 19) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webView.getSettings().setLoadWithOverviewMode(
                    webView.getSettings().getUseWideViewPort());
        }

        // Built-in zoom controls let the user zoom the single-column layout.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.loadUrl("https://pages.vipservice.example/vip/vip.html");
        CookieSyncManager.getInstance().stopSync();

    }

    @Override
    protected void onDestroy() {
        // Adds nothing beyond the base class.
        super.onDestroy();
    }


}
