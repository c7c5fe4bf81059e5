/*
 * Callback interfaces that a host activity implements so its fragments can ask it to switch
 * screens, report payment results, share content or handle back presses. HelpCenterFragment casts
 * its host to Callback and uses onItemClick to open help pages.
 */
package com.cynorio.ui.activity.goods;

import android.os.Bundle;
import android.view.View;

import com.umeng.socialize.shareboard.SnsPlatform;

public interface FragmentCallback {

    interface Callback{
        void paySuccessBackOrderFragment(String orderId);
        void paySuccessShowOrderFragment();
        void delVisisbility(int visibility);
        void showOrderConfirmFragment(Bundle bundle);
        void showPayFragment(Bundle bundle);
        void showSaleInfo(Bundle bundle);
        void showSaleAd(Bundle bundle);
        void showSaleInfo(String goodId);
        void closeShowingSaleInfo();
        void showOrderDetail(Bundle bundle);
        void onSaleItemClick(View view, Bundle bundle);
        void showOrderFragment(boolean isReloadData);
        /**
         * HelpCenterFragment passes the page title before the URL, in the reverse of its own
         * helper's argument order.
         */
        void onItemClick(View view, String title, String urlPath);
        void shareWith(SnsPlatform sharePlatform, String shareTitle, String shareText, String shareUrl, String shareImgUrl);
    }

    interface PayVipCallBack {
        void payVipSuccess();
    }

    interface EventCallback {
        boolean onBackPressed();
    }
}
