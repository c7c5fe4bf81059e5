/*
 * Vertical pager that shows a fixed list of prepared views. The adapter adds a position's view to
 * the container when the pager asks for it and removes it when released, using the view itself as
 * the page key. A separate setter forwards page-selection events to a one-method listener.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 竖直翻页的引导页容器：直接显示一组页面视图，翻到某页时回调页码。
 */
public class VerticalViewPager extends me.kaelaela.verticalviewpager.VerticalViewPager {

    public interface OnVerticalPageChangeListener {
        void onPageSelected(int position);
    }

    public VerticalViewPager(Context context) {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewList(final List<View> viewList) {
        // The adapter keeps a reference to the given list and reads it on every getCount and
        // instantiateItem call.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // An Android view can have only one parent, so each view in the list must not
                // already be attached elsewhere.
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setOnVerticalPageChangeListener(final OnVerticalPageChangeListener listener) {
        // Each call adds another listener; earlier ones stay registered.
        addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
    }
}
