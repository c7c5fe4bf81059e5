/*
 * Shows a web page whose title and address come from the launching intent, with a back button in
 * the top bar and a progress bar that stays visible until loading reaches 100. Link clicks go
 * through MyWebViewClient: links carrying a goodid open the shop item screen with that id, and all
 * other links load in the same WebView. On API 17 and up the activity itself is exposed to page
 * scripts under the name detail_activity.
 */
package com.cynorio.ui.activity.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.shop.ShopGoodActivity;
import com.cynorio.ui.widget.TopNavigationBar;

public class DetailsActivity extends  BaseActivity  implements View.OnClickListener{
	private TopNavigationBar mTop;
	private WebView webview;
	private ProgressBar progressBar;
	private String title = "";
	private String url = "";

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		initView();
		initData();
		initClick();
    }

	private void initClick() {
		mTop.getLeftButton().setOnClickListener(this);

	}

	@Override
	public void initView() {
		mTop = (TopNavigationBar)findViewById(R.id.topNavigationBar); 
		webview = (WebView)findViewById(R.id.web);
		progressBar = (ProgressBar)findViewById(R.id.pgrLoading);
		mTop.setTitleText(title);
		 
	}
	
	
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void initData() { 
		webview.loadUrl(url);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webview.addJavascriptInterface(this, "detail_activity");//用于JS掉用到Android
		}
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {   
            @Override   
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress == 100){   
                    progressBar.setVisibility(View.GONE);   
                }else{   
                    progressBar.setVisibility(View.VISIBLE);   
                }   
                super.onProgressChanged(view, newProgress);   
            }      
        });  
		
	}
	
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
				// The check is a plain substring match, so goodid anywhere in the address takes
				// this branch.
				if(url.contains("goodid")){
					String goodId = null;
					if(url.startsWith("http://goodid=")){
						goodId = url.split("=")[1];
					}else if(url.startsWith("http://goodid%3D")){
						goodId = url.split("%3D")[1];
					}
					
					// A goodid link in any other form leaves goodId null, so nothing opens and the
					// page stays where it is.
					if(!TextUtils.isEmpty(goodId)){
						Intent i = new Intent(DetailsActivity.this, ShopGoodActivity.class).putExtra("goodId", goodId.replaceAll("/", ""));
						startActivity(i);
					}
				}else {
					view.loadUrl(url);
				} 
			// Returning true after either branch means the WebView never follows a link on its
			// own; non-goodid links move only through the explicit loadUrl above.
			return true; 
		}
		
		@Override
		public void onPageFinished(WebView view, String url) { 
			WebSettings settings = view.getSettings(); 
			settings.setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onClick(@NonNull View view) {
		// Only the top bar's left button is registered with this listener, and it closes the
		// screen with the slide-out animation.
		switch (view.getId()) {
			case R.id.leftButton:
				finish();
				overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
				break;
		}
	}
}
