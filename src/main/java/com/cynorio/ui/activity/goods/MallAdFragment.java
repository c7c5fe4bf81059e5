/*
 * Shows a promotional web page in a WebView and lets the user share it. newInstance stores the
 * argument Bundle. onAttach then binds the host as FragmentCallback.Callback and reads the page
 * URL and optional ad from that Bundle, and onViewCreated injects the WebView and starts loading.
 * Page links that carry a goods id go to the host through showSaleInfo instead of being loaded.
 * The share board reports the chosen platform back to the host with the ad's title, text, URL and
 * image, and the host can call canGoBack to step back through the page history.
 */
package com.cynorio.ui.activity.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynorio.R;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.PrettyDialog;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class MallAdFragment extends BaseFragment{
    /**
     * Share fields default to empty strings and are only filled when the arguments carry an ad; in
     * that case shareurl is set to the page URL itself.
     */
    private String sharecontent = "";
    private String shareMedia = "";
    private String activityid = "";
    private String shareurl = "";
    private String title = "";
    /**
     * Set from the "first_key" argument; if it is null or empty, startLoadUrl shows a toast
     * instead of loading anything.
     */
    private String webUrl;
    @ViewInject(R.id.webView)
    private WebView webView;
    /**
     * The host activity, cast in onAttach; it stays null if the host does not implement the
     * interface, which the link handler checks before use.
     */
    private FragmentCallback.Callback mCallback;

    public static MallAdFragment newInstance(Bundle bundle) {
        MallAdFragment fragment = new MallAdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the page URL and, when present, the serialized ad. The ad's message, image URL and
     * name become the share text, image and title. Without an ad the share fields keep their empty
     * defaults.
     */
    private void onUnpackBundle(@NonNull Bundle bundle) {
        webUrl = bundle.getString("first_key");
        HotSalePresenter.AdItem.SaleAdInfo hotSellAd =  (HotSalePresenter.AdItem.SaleAdInfo) bundle.getSerializable("hotSellAdInfo");
        if (hotSellAd != null){
            this.sharecontent = hotSellAd.getSharemsg();
            this.shareMedia = hotSellAd.getImgurl();
            this.activityid = "";
            this.shareurl = this.webUrl;
            this.title = hotSellAd.getName();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback throws ClassCastException here. It is
        // caught, so the fragment still attaches with mCallback left null.
        try {
            mCallback = (FragmentCallback.Callback) context;
        }
        catch (Exception e){
            e.printStackTrace();;
        }
        // Arguments are unpacked before onViewCreated so webUrl is set by the time startLoadUrl
        // runs. getArguments must not be null, so create the fragment through newInstance.
        onUnpackBundle(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall_ad,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initView must come first because the injection assigns webView, which startLoadUrl
        // reads.
        startLoadUrl();
    }

    private void initView(View view) {
        ViewUtils.inject(this,view);
    }

    /**
     * Called by the share board with the selected platform; passes the ad's share fields to the
     * host.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            mCallback.shareWith(snsPlatform
                    ,title,sharecontent,shareurl,shareMedia);
        }
    };


    /**
     * Visitors in tourist mode are sent to login instead of seeing the share board, which lists
     * seven platforms.
     */
    public void showShareMenu() {
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
            UserLoginMode.getInstance().toLogin(getContext());
        } else {
            ShareAction action = new ShareAction(getActivity())
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
                            , SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ
                            , SHARE_MEDIA.SINA, SHARE_MEDIA.RENREN
                            , SHARE_MEDIA.TENCENT)
                    .setShareboardclickCallback(shareBoardlistener);
            action.open();
        }
    }

    private void startLoadUrl() {
        if (!TextUtils.isEmpty(webUrl)) {
            // Cancelable progress dialog with a three-minute timeout (1000 * 60 * 3 = 180000 ms),
            // after which it shows its timeout tip.
            final PrettyDialog dialog = PrettyDialog.newInstance(getContext());
            dialog.setCancelable(true);
            dialog.setMessage("加载中");
            dialog.setTimeout(1000 * 60 * 3);
            dialog.setTimeoutTips("网络不给力");
            dialog.show();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("http://goodid=") || url.startsWith("https://goodid=")){
                        try{
                            String goodid = url.split("=")[1];
                           if (mCallback != null){
                               mCallback.showSaleInfo(goodid);
                           }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else if (url.startsWith("http://goodid%3D") || url.startsWith("https://goodid%3D")){
                        try{
                            String goodid = url.split("%3D")[1];
                            if (mCallback != null){
                                mCallback.showSaleInfo(goodid);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Every other link loads in this same WebView, which builds the history
                        // that canGoBack walks.
                        view.loadUrl(url);
                    }
                    // Returning true tells WebView the app handled the URL itself, including the
                    // goods-id links that load nothing.
                    return true;
                }

            });
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    dialog.setMessage("加载中..."+newProgress +"%");

                    // The dialog is dismissed once progress passes 80 percent, before loading
                    // finishes; later callbacks still update its message.
                    if (newProgress > 80)
                        dialog.dismiss();
                }
            });
            webView.loadUrl(webUrl);
        } else
            ToastUtil.show("未找到相关资源");
    }


    /**
     * Steps back one page and returns true when the WebView has history, so a caller can consume
     * the back press. False means the page is at its first entry.
     */
    public boolean canGoBack() {
        if (webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return false;
    }
}
