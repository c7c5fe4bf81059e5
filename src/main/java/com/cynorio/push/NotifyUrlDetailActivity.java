/*
 * Shows a web page from the intent in a WebView under a top bar. onCreate inflates the layout,
 * initView binds the views and back button, and initData sets the title and loads the url; back
 * steps through page history before closing, and the WebView is destroyed with the activity.
 */
package com.cynorio.push;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;

/**
 * 通知或“赚钱大法”打开的网页。extra：url、title（可空）。
 */
public class NotifyUrlDetailActivity extends BaseActivity {

    private TopNavigationBar topBar;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        webView = (WebView) findViewById(R.id.web);
        progressBar = (ProgressBar) findViewById(R.id.pgrLoading);
        // The left button goes through onBackPressed, so it also steps back in page history first.
        topBar.getLeftButton().setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty title falls back to "详情".
        topBar.setTitleText(TextUtils.isEmpty(title) ? "详情" : title);
        String url = getIntent().getStringExtra("url");
        // Without a url the page stays blank and the progress bar keeps the state the layout gives
        // it.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport with overview mode fits pages wider than the screen to its width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden at 100 and shown again for any lower value, as when a new page starts
                // loading.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
