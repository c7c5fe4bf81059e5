/*
 * Loads one fixed web page into a WebView below a navigation bar whose left button finishes the
 * activity. init wires the views and keeps followed links inside the same WebView. A loading
 * dialog is shown from each page start to its finish. Before the page is requested, session
 * cookies, cache and history are cleared and zoom and layout are set.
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

/**
 * VIP商城
 *
 */
public class VipShopActivity extends BaseActivity{

	private TopNavigationBar vipNavigationBar;
	private CihiDialog cihiDialog;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_shop);
		init();
	}

	private void init() {
		vipNavigationBar = (TopNavigationBar) findViewById(R.id.vipNavigationBar);
		this.webView = (WebView) findViewById(R.id.web);
		cihiDialog = CihiDialog.getInstance(this);
		
		vipNavigationBar.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNonRapid(View v) {
				finish();
			}
		});


		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// A followed link is loaded into this WebView, so browsing stays on this screen.
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog appears when any page starts loading and is dismissed in
				// onPageFinished.
				cihiDialog.showCihiDialog(VipShopActivity.this);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				cihiDialog.dismissCihiDialog(VipShopActivity.this);
				super.onPageFinished(view, url);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// Cookie sync is started, session cookies are removed before the first load, and stopSync
		// follows the loadUrl call.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		// Clearing the cache and history gives a fresh fetch and no earlier pages to go back to.
		webView.clearCache(true);
		webView.clearHistory();

		// Before API level 19 the default zoom is set to far; from 19 on, overview mode mirrors
		// the wide-viewport setting.
		if (Build.VERSION.SDK_INT < 19) {
			webView.getSettings().setDefaultZoom(
					WebSettings.ZoomDensity.FAR);

		} else {
			webView.getSettings().setLoadWithOverviewMode(
					webView.getSettings().getUseWideViewPort());
		}

		webView.getSettings().setBuiltInZoomControls(true);
		// A single-column layout fits content to the view's width, and built-in zoom controls
		// remain enabled.
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadUrl("https://dc.service.example/vip/vip4.html");

		CookieSyncManager.getInstance().stopSync();

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
