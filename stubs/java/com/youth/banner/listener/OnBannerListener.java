/*
 * Stand-in for the banner library's click listener (com.youth.banner.listener): told which page was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void onBannerClick(int position);
}
