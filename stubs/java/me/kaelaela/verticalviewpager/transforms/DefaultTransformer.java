/*
 * Stand-in for kaelaela's me.kaelaela.verticalviewpager.transforms.DefaultTransformer: cancels the
 * ViewPager's horizontal page offset and moves each page vertically by the same amount, so pages follow
 * each other top to bottom.
 */
package me.kaelaela.verticalviewpager.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DefaultTransformer implements ViewPager.PageTransformer {

    public DefaultTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1f);
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(page.getHeight() * position);
    }
}
