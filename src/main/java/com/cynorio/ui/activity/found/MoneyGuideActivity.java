/*
 * 引导页面 that shows three MoneyGuideFragment pages in a swipeable pager with a tab indicator. The
 * adapter creates the three fragments once, with indexes 0 to 2. initView connects the adapter and
 * a sliding bar to the pager through IndicatorViewPager. Both the close button and the back key go
 * through onBackPressed, which finishes the page with a scale-out animation.
 */
package com.cynorio.ui.activity.found;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.viewpagerindicator.UltraViewPager;
import com.cynorio.ui.widget.viewpagerindicator.indicator.FixedIndicatorView;
import com.cynorio.ui.widget.viewpagerindicator.indicator.IndicatorViewPager;
import com.cynorio.ui.widget.viewpagerindicator.indicator.slidebar.SpringBar;
import com.litesuits.common.utils.DisplayUtil;

/**
 * 引导页面
 */
public class MoneyGuideActivity extends BaseActivity {

    /**
     * Created as a field, so its fragments exist before onCreate attaches the adapter to the
     * pager.
     */
    private IndicatorViewPager.IndicatorFragmentPagerAdapter indicatorPagerAdapter = new IndicatorViewPager.IndicatorFragmentPagerAdapter(getSupportFragmentManager()) {

        private final int dp6 = DisplayUtil.dp2px(6);

        // getCount and getFragmentForPage both read this array, so the pager has exactly these
        // three pages, at positions 0 to 2.
        private final Fragment[] fragments = new Fragment[]{
                MoneyGuideFragment.newInstance(0),
                MoneyGuideFragment.newInstance(1),
                MoneyGuideFragment.newInstance(2)
        };

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is returned unchanged. Only a new one is built: an ImageView
            // with a 6dp margin on each side, inside a FrameLayout.
            if (convertView == null) {
                FrameLayout frameLayout = new FrameLayout(MoneyGuideActivity.this);
                convertView = frameLayout;

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(dp6, 0, dp6, 0);

                ImageView item = new ImageView(MoneyGuideActivity.this);
                item.setBackgroundResource(R.drawable.bg_white20_shape);
                frameLayout.addView(item, params);
            }
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return fragments[position];
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_guide);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        //指引关闭
        this.findViewById(R.id.btn_guide_close).setOnClickListener(new com.cynorio.common.OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                // Sends the close button through onBackPressed, so it uses the same exit animation
                // as the back key.
                onBackPressed();
            }
        });

        //引导页
        UltraViewPager viewPager = (UltraViewPager) findViewById(R.id.viewPager);
        FixedIndicatorView indicatorView = (FixedIndicatorView) findViewById(R.id.indicatorView);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        // With three pages, a limit of 3 keeps every page alive while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        indicatorViewPager.setAdapter(indicatorPagerAdapter);
        //设置滚动条
        indicatorViewPager.setIndicatorScrollBar(new SpringBar(this, Color.parseColor("#00A5C4"), 0.9f, 0.5f));
    }

    @Override
    public void onBackPressed() {
        // Finishes instead of calling super, then applies the guide's scale-out animation for
        // leaving.
        finish();
        overridePendingTransition(0, R.anim.anim_scale_out_guide);
    }
}
