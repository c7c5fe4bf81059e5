package com.cynorio.ui.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.shop.ShopGoodActivity;
import com.cynorio.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;

/**
 * Host of the old mall's fragments: the sale lists, the orders and the help center. The "page"
 * extra picks the first page: MallPresenter.TYPE_HOT_SELL (the default), TYPE_WILL_SELL,
 * TYPE_COIN_ZONE, PAGE_ORDER or PAGE_HELP. Ads and help pages open over it and Back returns; while
 * an ad page shows, the 分享 button opens its share board.
 */
public class MallActivity extends BaseActivity implements FragmentCallback.Callback {
    public static final int PAGE_ORDER = 3;
    public static final int PAGE_HELP = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        initView();
    }

    @Override
    protected void initView() {
        final Fragment fragment;
        switch (getIntent().getIntExtra("page", MallPresenter.TYPE_HOT_SELL)) {
            case MallPresenter.TYPE_WILL_SELL:
                fragment = WillSaleFragment.getInstance();
                break;
            case MallPresenter.TYPE_COIN_ZONE:
                fragment = CoinSaleFragment.getInstance();
                break;
            case PAGE_ORDER:
                fragment = OrderFragment.newInstance();
                break;
            case PAGE_HELP:
                fragment = HelpCenterFragment.newInstance();
                break;
            default:
                fragment = HotSaleFragment.newInstance();
                break;
        }
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        // The sale lists load once they are told they are visible, as a pager tells its current
        // page; the container's view exists by the time this runs.
        findViewById(R.id.container).post(new Runnable() {
            @Override
            public void run() {
                Fragment page = getSupportFragmentManager().findFragmentById(R.id.container);
                if (page != null) {
                    page.setUserVisibleHint(true);
                }
            }
        });
        final View share = findViewById(R.id.btn_share);
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                Fragment page = getSupportFragmentManager().findFragmentById(R.id.container);
                if (page instanceof MallAdFragment) {
                    ((MallAdFragment) page).showShareMenu();
                }
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean ad = getSupportFragmentManager().findFragmentById(R.id.container) instanceof MallAdFragment;
                share.setVisibility(ad ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showPage(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // A web page goes back in its own history first; on its first page Back returns to the
        // page below.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof FragmentCallback.EventCallback && ((FragmentCallback.EventCallback) fragment).onBackPressed()) {
            return;
        }
        if (fragment instanceof MallAdFragment && ((MallAdFragment) fragment).canGoBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void showSaleInfo(Bundle bundle) {
        showSaleInfo(bundle.getString("goodid"));
    }

    @Override
    public void showSaleInfo(String goodId) {
        startActivity(new Intent(this, ShopGoodActivity.class).putExtra("goodId", goodId));
    }

    @Override
    public void onSaleItemClick(View view, Bundle bundle) {
        showSaleInfo(bundle);
    }

    @Override
    public void showSaleAd(Bundle bundle) {
        showPage(MallAdFragment.newInstance(bundle));
    }

    @Override
    public void onItemClick(View view, String title, String urlPath) {
        showPage(HelpCenterItemFragment.newInstance(urlPath));
    }

    @Override
    public void shareWith(SnsPlatform sharePlatform, String shareTitle, String shareText, String shareUrl, String shareImgUrl) {
        SHARE_MEDIA media;
        switch (sharePlatform.mKeyword) {
            case "wechat":
                media = SHARE_MEDIA.WEIXIN;
                break;
            case "wxcircle":
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case "qq":
                media = SHARE_MEDIA.QQ;
                break;
            case "qzone":
                media = SHARE_MEDIA.QZONE;
                break;
            case "sina":
                media = SHARE_MEDIA.SINA;
                break;
            case "renren":
                media = SHARE_MEDIA.RENREN;
                break;
            default:
                media = SHARE_MEDIA.TENCENT;
                break;
        }
        if (UMShareAPI.get(this).isInstall(this, media)) {
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(shareTitle);
            web.setThumb(new UMImage(this, shareImgUrl));
            web.setDescription(shareText);
            new ShareAction(this).setPlatform(media).withMedia(web).share();
        } else {
            ToastUtil.show("分享失败，你还未安装该应用");
        }
    }

    @Override
    public void paySuccessBackOrderFragment(String orderId) {
    }

    @Override
    public void paySuccessShowOrderFragment() {
    }

    @Override
    public void delVisisbility(int visibility) {
    }

    @Override
    public void showOrderConfirmFragment(Bundle bundle) {
    }

    @Override
    public void showPayFragment(Bundle bundle) {
    }

    @Override
    public void closeShowingSaleInfo() {
    }

    @Override
    public void showOrderDetail(Bundle bundle) {
    }

    @Override
    public void showOrderFragment(boolean isReloadData) {
    }
}
