/*
 * Stand-in for the image viewer library's com.liudengjian.imageviewer.anim.ViewpagerTransformAnim: a page
 * transformer that shrinks and fades the pages as they slide out.
 */
package com.liudengjian.imageviewer.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewpagerTransformAnim implements ViewPager.PageTransformer {

    public ViewpagerTransformAnim() {
    }

    @Override
    public void transformPage(View page, float position) {
        float away = Math.min(1f, Math.abs(position));
        float scale = 1f - 0.15f * away;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.5f * away);
    }
}
