/*
 * Displays a page bundled in the app's assets in a WebView, with a loading dialog shown until
 * progress reaches 100. onCreate fills the annotated views, wires the back arrow to onBackPressed,
 * then prepares the WebView and loads the page.
 */
package com.cynorio.ui.activity.found;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

public class BozhuZhaomuActivity extends BaseActivity {

	@ViewInject(R.id.topBarWhite)
	TopBarWhite topBarWhite;

	@ViewInject(R.id.webView)
	WebView webView;

	private static final String url = "file:///android_asset/bozhu_vip.html";
	private CookieManager cookieManager = null;

	private CihiDialog cihiDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bozhu);
		// Fills the @ViewInject fields; it must follow setContentView and precede the init
		// methods, which use those views.
		ViewUtils.inject(this);
		initView();
		initEvent();
		initData();
	}

	@Override
	protected void initView() {
		cookieManager = CookieManager.getInstance();
		cihiDialog = CihiDialog.getInstance(BozhuZhaomuActivity.this);
	}

	@Override
	protected void initEvent() {
		topBarWhite.getLeftImageView().setOnClickListener(view -> onBackPressed());
	}

	@Override
	protected void initData() {
		cihiDialog.showCihiDialog(BozhuZhaomuActivity.this);
		cookieManager.setAcceptCookie(true);
		// Session cookies are dropped and the cache and history are cleared, so each opening
		// starts without earlier web state.
		cookieManager.removeSessionCookie();
		// createInstance must come before getInstance, which otherwise throws.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// The dialog closes only when progress reaches 100; a load that stops short leaves
				// it showing.
				if (newProgress == 100) {
					cihiDialog.dismissCihiDialog(BozhuZhaomuActivity.this);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The url parameter shadows the asset constant, so the tapped link itself loads in
				// this WebView instead of leaving the app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
