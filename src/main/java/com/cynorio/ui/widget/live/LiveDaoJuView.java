/*
 * Slide-in panel that shows the items from DaojuUtils.getDaojuSiBo() as a paged grid: a ViewPager
 * of GridViews, 4 columns and 8 cells per page, with a row of page dots and a label showing the
 * wallet's shell count. Construction inflates the layout and injects the annotated views, then
 * builds the animations and the adapter before loading pages, because loadDaoju hands its pages to
 * that adapter. A tap on any item cell goes to OnDaoJuListener.onClick. startAnimation and
 * stopAnimation slide the panel in or out by 240dp and report the end through onVisibleEnd or
 * onGoneEnd.
 */
package com.cynorio.ui.widget.live;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.adapter.DaojuSendAdapter;
import com.cynorio.common.WalletManager;
import com.cynorio.ui.activity.wallet.ShellRechargeActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.ViewPagerAdapter;
import com.cynorio.util.stickers.DaojuUtils;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class LiveDaoJuView extends RelativeLayout {
    /**
     * Four columns with eight cells per page gives two rows on every page.
     */
    private static final int GIFTITEMCOLUMNS = 4;
    private static final int GIFTITEMPAGEMAXNUM = 8;
    private TranslateAnimation animSetGone;
    private TranslateAnimation animSetVisible;
    @ViewInject(R.id.chongzhi)
    Button chongzhi;
    private Context context;
    @ViewInject(R.id.currentpoint)
    TextView currentpoint;
    @ViewInject(R.id.dotview)
    LinearLayout dotview;
    private OnDaoJuListener onDaoJuListener;
    private ViewPagerAdapter viewPagerAdapter;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Fetched when the instance is created, before the constructor body runs init. loadDaoju reads
     * it only once, during init.
     */
    private List<DaojuBean> daojuBeans = DaojuUtils.getInstance().getDaojuSiBo();
    /**
     * One GridView per page. This same list is handed to the ViewPagerAdapter.
     */
    private List<View> daoJuViewLists = new ArrayList();

    public LiveDaoJuView(Context context) {
        super(context);
        init(context);
    }

    public LiveDaoJuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public LiveDaoJuView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    public void setOnDaoJuListener(OnDaoJuListener onDaoJuListener) {
        this.onDaoJuListener = onDaoJuListener;
    }

    private void init(Context context) {
        this.context = context;
        // Injection fills the @ViewInject fields, so it must run before initView, initData and
        // initListener, or they would find viewpager, currentpoint and the other views still null.
        ViewUtils.inject(LayoutInflater.from(context).inflate(R.layout.live_daoju_layout, this, true));
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // Show animation moves the panel from 240dp below its place up to it over 500 ms.
        // Fill-after keeps the final position once it ends.
        this.animSetVisible = new TranslateAnimation(0.0f, 0.0f, DisplayUtil.dip2px(240.0f), 0.0f);
        this.animSetVisible.setDuration(500L);
        this.animSetVisible.setFillAfter(true);
        // Hide animation moves 240dp down over 300 ms. Fill-after leaves the view drawn at that
        // offset after it finishes.
        this.animSetGone = new TranslateAnimation(0.0f, 0.0f, 0.0f, DisplayUtil.dip2px(240.0f));
        this.animSetGone.setDuration(300L);
        this.animSetGone.setFillAfter(true);
        // The adapter starts with the still-empty page list. loadDaoju fills it and notifies the
        // adapter afterwards.
        this.viewPagerAdapter = new ViewPagerAdapter(this.daoJuViewLists);
        this.viewpager.setAdapter(this.viewPagerAdapter);
        this.viewpager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.currentpoint.setText(WalletManager.getInstance().getShellCount() + "");
    }

    private void initData() {
        loadDaoju();
    }

    private void initListener() {
        // The hosting context is cast to BaseActivity, so a click throws ClassCastException if
        // this view was built with any other kind of Context.
        this.chongzhi.setOnClickListener(view -> ShellRechargeActivity.startActivity((BaseActivity) this.context));
        this.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator matching the page the user swiped to.
                LiveDaoJuView.this.updataDotView(position);
            }
        });
        this.animSetVisible.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The shell label is refreshed here only when a listener is set, because the
                // refresh sits inside the same null check as the callback.
                if (LiveDaoJuView.this.onDaoJuListener != null) {
                    LiveDaoJuView.this.currentpoint.setText(WalletManager.getInstance().getShellCount() + "");
                    LiveDaoJuView.this.onDaoJuListener.onVisibleEnd();
                }
            }
        });
        this.animSetGone.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (LiveDaoJuView.this.onDaoJuListener != null) {
                    LiveDaoJuView.this.onDaoJuListener.onGoneEnd();
                }
            }
        });
    }

    /**
     * Lets the owner refresh the balance label on demand, for example after a recharge.
     */
    public void updateShellValue() {
        this.currentpoint.setText(WalletManager.getInstance().getShellCount() + "");
    }

    private void loadDaoju() {
        // With no items, no pages and no dots are built, and the pager stays empty.
        if (ArrayUtils.isEmpty(this.daojuBeans)) {
            return;
        }
        // One grid page per 8 items; the last page is padded with nulls
        int pageCount = this.daojuBeans.size() % GIFTITEMPAGEMAXNUM == 0 ? this.daojuBeans.size() / GIFTITEMPAGEMAXNUM : (this.daojuBeans.size() / GIFTITEMPAGEMAXNUM) + 1;
        // Example with 19 items: 19 % 8 = 3, so pageCount = 19 / 8 + 1 = 3. Page 2 takes indices
        // 16 to 18, then five nulls.
        for (int i = 0; i < pageCount; i++) {
            ArrayList pageBeans = new ArrayList();
            // Each page gets its own adapter holding only that page's eight entries.
            DaojuSendAdapter daojuSendAdapter = new DaojuSendAdapter(this.context);
            for (int i2 = i * GIFTITEMPAGEMAXNUM; i2 < (i + 1) * GIFTITEMPAGEMAXNUM; i2++) {
                if (i2 >= this.daojuBeans.size()) {
                    // The null padding keeps every page at exactly eight cells, so the adapter
                    // must cope with null entries.
                    pageBeans.add(null);
                } else {
                    pageBeans.add(this.daojuBeans.get(i2));
                }
            }
            GridView gridView = new GridView(this.context);
            gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            gridView.setGravity(Gravity.CENTER);
            gridView.setNumColumns(GIFTITEMCOLUMNS);
            gridView.setSelector(R.color.transparent);
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            daojuSendAdapter.setDaojuBeans(pageBeans);
            // The listener is read at click time, so a listener set after construction still
            // receives taps.
            daojuSendAdapter.setmHolderClickListener(bean -> {
                if (this.onDaoJuListener != null) {
                    this.onDaoJuListener.onClick(bean);
                }
            });
            gridView.setAdapter(daojuSendAdapter);
            this.daoJuViewLists.add(gridView);
        }
        // The list passed in is the same one the adapter was built with. The notify call makes the
        // pager pick up the pages just added.
        this.viewPagerAdapter.setViewLists(this.daoJuViewLists);
        this.viewPagerAdapter.notifyDataSetChanged();
        initDotView(pageCount);
    }

    /**
     * Dots are drawn only when there is more than one page. They are 20 by 20 with 5 margins, in
     * raw pixels rather than dp, and the first dot starts selected to match page 0.
     */
    private void initDotView(int pageCount) {
        this.dotview.removeAllViews();
        if (pageCount > 1) {
            for (int i2 = 0; i2 < pageCount; i2++) {
                ImageView imageView = new ImageView(this.context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageDrawable(i2 == 0 ? ContextCompat.getDrawable(this.context, R.drawable.bg_item_selected) : ContextCompat.getDrawable(this.context, R.drawable.bg_item_unselected));
                this.dotview.addView(imageView);
            }
        }
    }

    private void updataDotView(int position) {
        // With one page there are no dots, so any position returns here. The guard also stops
        // getChildAt from reaching past the last dot.
        if (this.dotview.getChildCount() <= position) {
            return;
        }
        for (int i2 = 0; i2 < this.dotview.getChildCount(); i2++) {
            if (position == i2) {
                ((ImageView) this.dotview.getChildAt(i2)).setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.bg_item_selected));
            } else {
                ((ImageView) this.dotview.getChildAt(i2)).setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.bg_item_unselected));
            }
        }
    }

    /**
     * Calls View.startAnimation with the show animation. onVisibleEnd fires through the listener
     * when it ends.
     */
    public void startAnimation() {
        startAnimation(this.animSetVisible);
    }

    /**
     * Despite its name, this plays the hide animation rather than clearing one. onGoneEnd fires
     * when it ends.
     */
    public void stopAnimation() {
        startAnimation(this.animSetGone);
    }
}
