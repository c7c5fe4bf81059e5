/*
 * Shows a help page in an embedded WebView with a loading dialog. onCreate binds the views and
 * singletons in initview, then initdata clears cookies, cache and history, starts the load and
 * keeps the dialog up until progress reaches 100.
 */
package com.cynorio.ui.activity.goods;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;

public class WebPageActivity extends BaseActivity implements View.OnClickListener {
	private static final String url = "http://app.example/MobileCall/help";

	private Button btnClose;
	private WebView webView=null;
	private CookieManager cookieManager=null;
	private CihiDialog cihiDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page);
		// initview must run first, because initdata dereferences the button, WebView, cookie
		// manager and dialog that it assigns.
		initview();
		initdata();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnClose:
				finish();
				// Called right after finish so that this pair of animations replaces the default
				// exit transition.
				overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
				break;
		}
	}

	private void initdata() {
		btnClose.setOnClickListener(this);
		cihiDialog.showCihiDialog(this);
		cookieManager.setAcceptCookie(true);
		// Session cookies are dropped before the page loads, so each opening starts without an
		// earlier session.
		cookieManager.removeSessionCookie();
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
		webView.clearCache(true);
		webView.clearHistory();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progressInt) {
				// The dialog is dismissed whenever progress reports 100.
				if (progressInt == 100) {
					cihiDialog.dismissCihiDialog(WebPageActivity.this);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	private void initview() {
		btnClose = (Button)findViewById(R.id.btnClose);
		webView =(WebView) findViewById(R.id.webView);
		cookieManager= CookieManager.getInstance();
		cihiDialog=CihiDialog.getInstance(WebPageActivity.this);
	}
}
