/*
 * Shows one help-center web page in a WebView and lets the user follow links inside it.
 * newInstance stores the address in the arguments under "url", onCreate copies it into URL, and
 * initView loads it once the view exists. The retry label reloads the same address and is hidden
 * when any page finishes loading. onBackPressed steps back through visited pages and hands the
 * back press on once the start page is shown again.
 */
package com.cynorio.ui.activity.goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.ui.base.BaseFragment;

public class HelpCenterItemFragment extends BaseFragment implements FragmentCallback.EventCallback {
    public String URL;
    private TextView mTvRetry;
    private WebView mWebView;

    /**
     * Arguments survive fragment recreation, so the address is read back from them in onCreate
     * instead of being passed through a constructor.
     */
    public static HelpCenterItemFragment newInstance(String url) {
        HelpCenterItemFragment fragment = new HelpCenterItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        URL = args.getString("url");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_center, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mTvRetry = (TextView) view.findViewById(R.id.tvRetry);
        mTvRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                mWebView.loadUrl(URL);
            }
        });

        mWebView = (WebView) view.findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK makes the WebView use cached resources when present, even if
        // expired, and go to the network only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same WebView and returning true keeps navigation inside
                // the fragment instead of handing the link to an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mTvRetry.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        mWebView.loadUrl(URL);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false means the back press was not consumed; on the start page, or when there
        // is no history left, the host handles it.
        if (TextUtils.equals(mWebView.getUrl(), URL)) {
            return false;
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                return false;
            }
        }
    }
}
