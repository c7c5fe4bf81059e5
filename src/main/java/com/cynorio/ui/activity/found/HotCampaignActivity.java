/*
 * Shows a campaign web page inside a WebView and lets the user share it through the Umeng share
 * board. init reads the page URL and share details from the launching intent, appends the user
 * name and the stored cihikey preference to the URL, and shows a loading dialog that is closed
 * when loading reaches 100% or the page finishes. CihiWebViewClient keeps navigation inside the
 * WebView, except links carrying a goodid, which open ShopGoodActivity instead. The top bar's
 * right button opens the share board, and shareBoardlistener sends the share through the chosen
 * platform, reporting the outcome via umShareListener.
 */
package com.cynorio.ui.activity.found;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynorio.R;
import com.cynorio.protocol.Api;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.shop.ShopGoodActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.Log;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * 热门活动页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class HotCampaignActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Loading dialog: shown in init before the page loads, and dismissed by both the chrome client
	 * and onPageFinished.
	 */
	private CihiDialog cihiDialog;
	private WebView webView;
	/**
	 * init always overwrites this with the contenturl extra before anything reads it, so this
	 * initial value never reaches loadUrl.
	 */
	private String contenturl = "http://activity.campaign-site.example/world_cup_2014/?cihiuserno="+Api.getInstance().getUserName()+"mobilekey="+
							SPUtil.getInstance().getStringPreferences("cihikey", "");
	/**
	 * init replaces each share field from the intent, turning a missing extra into an empty
	 * string, except shareurl, which falls back to the same address it starts with.
	 */
	private String shareMedia = "http://www.chat-app.example/images/logo.png";
	private String sharecontent = "嗨聊从此不再孤单，http://www.chat-app.example/";
	private String activityid = "";
	private String shareurl = "http://www.chat-app.example";
	/**
	 * Not given a default in init, so it may be null; it is only used as the share title.
	 */
	private String title = "";
	private TopNavigationBar topBar;
	/**
	 * Falls back to a fixed account name when the topbarname extra is missing or empty.
	 */
	private String topbarName = "";

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_hot_campaign);
		// The layout must be set first because init looks up the top bar and WebView by id.
		init();
	}

	@SuppressLint("JavascriptInterface") @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void init(){
		Intent intent = getIntent();
		contenturl = intent.getStringExtra("contenturl");
		if (TextUtils.isEmpty(contenturl)){
			contenturl = "";
		}
		shareMedia = intent.getStringExtra("picurl");
		if (shareMedia == null){
			shareMedia = "";
		}
		sharecontent = intent.getStringExtra("sharecontent");
		if (sharecontent == null){
			sharecontent = "";
		}
		activityid = intent.getStringExtra("activityid");
		if (activityid == null){
			activityid = "";
		}
		shareurl = intent.getStringExtra("shareurl");
		if (shareurl == null){
			shareurl = "http://www.chat-app.example";
		}
		title = intent.getStringExtra("title");
		topbarName = intent.getStringExtra("topbarname");
		// TextUtils.isEmpty also treats an empty string as missing here, unlike the plain null
		// checks used for the share extras.
		if (TextUtils.isEmpty(topbarName)) {
			topbarName = "嗨聊官方账号";
		}

		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		// Both buttons go to onClick, which tells them apart by view id.
		topBar.getRightButton().setOnClickListener(this);
		topBar.getLeftButton().setOnClickListener(this);
		topBar.setTitleText(topbarName);

		webView = (WebView)findViewById(R.id.mweb);
		CookieManager cookieManager = CookieManager.getInstance();
		cihiDialog = CihiDialog.getInstance(this);
		cihiDialog.showCihiDialog(this);
		// Accept cookies, drop session cookies from earlier visits, then sync so the page starts
		// without a previous session.
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		CookieSyncManager.createInstance(HotCampaignActivity.this);
		CookieSyncManager.getInstance().sync();
		// Clearing the cache and history makes each opening load fresh content and leaves nothing
		// for the back key to return to.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CihiWebViewClient());

		// Loading is treated as finished when progress reaches 100, which can happen before
		// onPageFinished runs.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				//加载完成时关闭加载对话框
				if (newProgress == 100){
					cihiDialog.dismissCihiDialog(HotCampaignActivity.this);
				}
			}
		});

		// The back key is consumed only on key-down and only when the WebView has history;
		// otherwise returning false lets the activity handle back and close.
		webView.setOnKeyListener((v, keyCode, event)->{
		    //按返回键时网页可后退则后退
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });

		// Page scripts can reach this activity under the name detail_activity.
		webView.addJavascriptInterface(this,"detail_activity");

		webView.getSettings().setJavaScriptEnabled(true);
		// Allows http resources to load inside https pages.
		if (Build.VERSION.SDK_INT > 19){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.getSettings().setBlockNetworkImage(false);
		contenturl = contenturl+"/cihiuserno/"+Api.getInstance().getUserName()+"/mobilekey/"+
				SPUtil.getInstance().getStringPreferences("cihikey", "");
		// Logs only the part before "/mobilekey/", so the key is not logged; indexOf always finds
		// that segment because the line above appends it.
		com.cynorio.util.Log.d("haozi", "ss == "+contenturl.substring(0, contenturl.indexOf("/mobilekey/")));
		webView.loadUrl(contenturl);
	}

	@Override
	public void onClick(View v) {
		// The close button and the left button both finish the page with a slide-out animation;
		// the right button opens the share board.
		switch (v.getId()){
			case R.id.btnClose:
			case R.id.leftButton:
				finish();
				overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
				break;
			case R.id.btnTopBarRight:

				// The board lists four platforms; the tapped one is passed to shareBoardlistener.
				new ShareAction(HotCampaignActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
						.setShareboardclickCallback(shareBoardlistener)
						.open();
		}
	}

	/**
	 * Runs when a board entry is tapped. It builds one web share from the current share fields and
	 * sends it to the chosen platform.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// The thumbnail comes from shareMedia, the link from shareurl, and the description
			// from sharecontent.
			UMImage image = new UMImage(HotCampaignActivity.this, shareMedia);
			UMWeb web = new UMWeb(shareurl);
			web.setTitle(title);
			web.setThumb(image);  //缩略图
			web.setDescription(sharecontent);//描述

			//分享的代码
            switch (snsPlatform.mKeyword){
                // Entries are matched by keyword, and an unmatched keyword shares nothing. The
                // first three cases check that the app is installed and show a toast if it is not.
                case "wechat":
                    if (UMShareAPI.get(HotCampaignActivity.this).isInstall(HotCampaignActivity.this, SHARE_MEDIA.WEIXIN)) {
                        new ShareAction(HotCampaignActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withMedia(web).share();
                    } else {
                        ToastUtil.show("分享失败，你还未安装微信");
                    }
                    break;
                case "wxcircle":
                    // Sharing to WEIXIN_CIRCLE checks for the WEIXIN app, because both targets go
                    // through it.
                    if (UMShareAPI.get(HotCampaignActivity.this).isInstall(HotCampaignActivity.this, SHARE_MEDIA.WEIXIN)) {
                        new ShareAction(HotCampaignActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withMedia(web).share();
                    } else {
                        ToastUtil.show("分享失败，你还未安装微信");
                    }
                    break;
                case "qq":
                    if (UMShareAPI.get(HotCampaignActivity.this).isInstall(HotCampaignActivity.this, SHARE_MEDIA.QQ)) {
                        new ShareAction(HotCampaignActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withMedia(web).share();
                    } else {
                        ToastUtil.show("分享失败，你还未安装QQ");
                    }
                    break;
                case "sina":
                    // This target is shared without an install check.
                    new ShareAction(HotCampaignActivity.this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).withMedia(web).share();
                    break;
            }
		}
	};

    /**
     * Reports each share outcome to the user as a toast. onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

            ToastUtil.show("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            ToastUtil.show("分享失败");
			// Logs the error message to help find the cause of the failure.
			com.cynorio.util.Log.d("yyt", "原因 == "+throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

            ToastUtil.show("分享取消");
        }
    };
	
	/**
	 * Routes links to goods pages natively and loads every other link inside the same WebView.
	 */
	private class CihiWebViewClient extends WebViewClient {	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Two link forms are handled, with a plain "=" or an encoded "%3D". A goodid link in
			// any other form sets no id and opens nothing.
			if(url.contains("goodid")) {
				String id = null;
				if(url.startsWith("http://goodid=") || url.startsWith("https://goodid=")) {
					id = url.split("=")[1];
				} else if(url.startsWith("http://goodid%3D") || url.startsWith("https://goodid%3D")) {
					id = url.split("%3D")[1];
				}
				// An id that ends up empty after the split opens nothing.
				if(!TextUtils.isEmpty(id)) {
					Intent intent = new Intent(HotCampaignActivity.this, ShopGoodActivity.class).
							putExtra("goodId", id.replaceAll("/", ""));
					startActivity(intent);
				}
			} else {
				view.loadUrl(url);
			}
			// Returning true in every case keeps the WebView from navigating to the link on its
			// own.
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shows the window's progress indicator while a page loads.
			HotCampaignActivity.this.setProgressBarVisibility(true);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			// Also closes the dialog if progress never reported 100.
			cihiDialog.dismissCihiDialog(HotCampaignActivity.this);
			super.onPageFinished(view, url);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards each result to UMShareAPI, because share flows that leave the app return
		// through this callback.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
