/*
 * Hosts a two-page tab screen: initView wires a FixedIndicatorView and an UltraViewPager through
 * IndicatorViewPager, using a child-fragment adapter that holds a NearBroadcastFragment on page 0
 * and a NewUserFragment on page 1, and initEvent then listens for page changes. The login mode
 * from UserLoginMode decides which top bar buttons show and whether the wishHere button appears.
 * The top bar choice is applied again when HandlerTask delivers BROADCASTREFRESH to the registered
 * handler, and wishHere is restored on login-success events. Public methods let other code switch
 * pages, scroll the current list or forward settings to the page fragments.
 */
package com.cynorio.ui.activity.main;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.base.LazyFragment;
import com.cynorio.event.DarenEvent;
import com.cynorio.event.LocalBroadcastInfoEvent;
import com.cynorio.event.LoginSuccessEvent;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.activity.broadcast.NearBroadcastFragment;
import com.cynorio.ui.activity.broadcast.NewUserFragment;
import com.cynorio.ui.activity.login.LoginActivity;
import com.cynorio.ui.activity.process.HandlerTask;
import com.cynorio.ui.activity.register.RegisterOneActivity;
import com.cynorio.ui.widget.ShapeBar;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.ui.widget.viewpagerindicator.UltraViewPager;
import com.cynorio.ui.widget.viewpagerindicator.indicator.FixedIndicatorView;
import com.cynorio.ui.widget.viewpagerindicator.indicator.IndicatorViewPager;
import com.cynorio.ui.widget.viewpagerindicator.indicator.transition.OnTransitionTextListener;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class BroadcastFragment extends LazyFragment implements View.OnClickListener {

    @ViewInject(R.id.topNavigationBar)
    private TopNavigationBar topBar;
    @ViewInject(R.id.indicatorMain)
    private FixedIndicatorView indicator;
    @ViewInject(R.id.viewPager_main)
    private UltraViewPager viewPager;
    @ViewInject(R.id.left_register)
    private TextView left_register;
    @ViewInject(R.id.wishHere)
    private ImageView wishHere;

    private String darenType;
    private IndicatorViewPager mIndicatorViewPager;

    /**
     * Puts the lazy-load flag into the arguments bundle under intent_boolean_lazyLoad, so the
     * framework keeps it when it recreates the fragment.
     */
    public static BroadcastFragment newInstance(boolean lazyLoad) {
        BroadcastFragment homeFragment = new BroadcastFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_broadcast);

        // Injection must come after setContentView and before initView, because the @ViewInject
        // fields are never assigned anywhere else and are used by initView.
        ViewUtils.inject(this, getContentView());

        initView();
        // initEvent uses mIndicatorViewPager, which initView creates, so these two calls cannot
        // swap order.
        initEvent();
        // The top bar starts in its normal or tourist layout according to the mode read at
        // creation; later changes arrive through mhandler.
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL) {
            initTopBarNormal();
        } else {
            initTopBarTourist();
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Drops the handler registered in initView, so the HandlerTask singleton no longer holds
        // this fragment's handler once its views are gone.
        HandlerTask.getInstance().setBroadcstHandler(null);
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        // Stops any Speex playback when the fragment stops; the null check covers getInstance
        // returning no player.
        SpeexPlayer speexPlayer = SpeexPlayer.getInstance();
        if (speexPlayer != null && speexPlayer.isPlaying())
            speexPlayer.stop();
    }

    @Override
    protected void initEvent() {
        // In normal mode, page 0 hides wishHere and page 1 shows it and makes it clickable; any
        // other index leaves it unchanged, and tourist mode always hides it.
        mIndicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, final int currentItem) {
                //游客模式，不显示
                if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL) {
                    if (currentItem == 0) {
                        wishHere.setVisibility(View.GONE);
                    } else if (currentItem == 1) {
                        wishHere.setVisibility(View.VISIBLE);
                        wishHere.setOnClickListener(BroadcastFragment.this);
                        // Show the guide popup only once
                        if (!SPUtil.getInstance().getBoolPreferences("sibo", false)) {
                            // Posting defers the work until the button made visible above has been
                            // laid out, before its screen position is read.
                            wishHere.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The cast relies on page 1 being the NewUserFragment from the
                                    // adapter's fragments array.
                                    NewUserFragment newUserFragment = (NewUserFragment) getCurrentFragment();
                                    int[] lcsShow = new int[2];
                                    wishHere.getLocationOnScreen(lcsShow);
                                    // Only the button's horizontal screen position is passed; the
                                    // second argument is always 0.
                                    newUserFragment.showPopulate(lcsShow[0], 0.0F);
                                    SPUtil.getInstance().setBoolPreferences("sibo", true);
                                }
                            });
                        }
                    }
                } else {
                    wishHere.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Runs on the main thread and jumps to page 0 without animation; the null check skips the jump
     * if the event arrives before initView.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void moveToFirstPage(LocalBroadcastInfoEvent event) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.setCurrentItem(0, false);
        }
    }

    //未登录->登录
    @Subscribe
    public void receiveLoginSuccessEvent(LoginSuccessEvent event) {
        // Only page 1 shows wishHere, so after login the button is restored only when that page is
        // current.
        int currentItem = mIndicatorViewPager.getCurrentItem();
        if (1 == currentItem) {
            wishHere.setVisibility(View.VISIBLE);
            wishHere.setOnClickListener(this);
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment.
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // BROADCASTREFRESH reads the login mode again and redraws the top bar; other
                // message codes are ignored.
                case HandlerTask.BROADCASTREFRESH:
                    if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL) {
                        initTopBarNormal();
                    } else {
                        initTopBarTourist();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void initTopBarNormal() {
        left_register.setVisibility(View.GONE);
        topBar.getRightButton().setVisibility(View.GONE);
        topBar.leftViewVisible(false);
    }

    /**
     * Tourists get the register and login entries, and wishHere is hidden here just as in the page
     * listener's tourist branch.
     */
    private void initTopBarTourist() {
        left_register.setVisibility(View.VISIBLE);
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.leftViewVisible(false);

        wishHere.setVisibility(View.GONE);
    }

    /**
     * 初始化
     */
    private void initView() {
        // Registers mhandler so HandlerTask can send BROADCASTREFRESH; onDestroyViewLazy clears it
        // again.
        HandlerTask.getInstance().setBroadcstHandler(mhandler);
        int placeMarginTop = DisplayUtil.dip2px(3);
        Resources resources = getResources();
        int viewpagerScrollBarColor = resources.getColor(R.color.broadcast_top_default_color);
        int viewpagerScrollBarSelectedColor = resources.getColor(R.color.broadcast_top_select_color);
        // The bar under the selected tab uses the shape drawable, a 3 dp margin and a fixed width
        // of 24 dp, each converted to pixels by DisplayUtil.
        ShapeBar scrollBar = new ShapeBar(getAttachActivity(), R.drawable.shape_bg_topbar3, placeMarginTop);
        scrollBar.setWidth(DisplayUtil.dip2px(24));
        indicator.setScrollBar(scrollBar);
        // Both sizes are 18, so switching tabs changes only the text color, between the default
        // and the selected color.
        float unSelectSize = 18, selectSize = 18;
        indicator.setOnTransitionListener(new OnTransitionTextListener(unSelectSize, selectSize, viewpagerScrollBarSelectedColor, viewpagerScrollBarColor));

        mIndicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // The child fragment manager nests the page fragments inside this fragment.
        mIndicatorViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()));

        topBar.setOnClickListener(this);
        left_register.setOnClickListener(this);
        topBar.getRightButton().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topNavigationBar:
                // Scrolls only when isFastDoubleClick reports true, so a lone tap on the bar does
                // nothing.
                if (CommonUtils.isFastDoubleClick()) {
                    scrollBroadcastListToTop(true);
                }
                break;
            case R.id.left_register: {
                // Logs the regist_1 analytics event, then opens registration with fromActivityMain
                // set to true.
                MobclickAgent.onEvent(getActivity(), "regist_1");
                Intent intent = new Intent(getActivity(), RegisterOneActivity.class);
                intent.putExtra("fromActivityMain", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottom_to_hold, R.anim.anim_none);
            }
            break;
            case R.id.btnTopBarRight:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().overridePendingTransition(R.anim.bottom_to_hold, R.anim.anim_none);
                break;
            case R.id.wishHere: {
                // The daren tip that page 1 shows once, below the button.
                int[] lcsShow = new int[2];
                // wishHere is visible only while page 1 is current, so the cast below targets the
                // NewUserFragment.
                wishHere.getLocationOnScreen(lcsShow);
                ((NewUserFragment) getCurrentFragment()).showPopulate(lcsShow[0], 0.0F);
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateState(DarenEvent event) {
        // Only state 0 sets darenType; any other state keeps its previous value.
        if (event.getState() == 0) {
            darenType = "0";

        }
    }

    /**
     * Switches to page 1 without animation, and does nothing before initView has created the
     * pager.
     */
    public void moveToSeconed() {
        if (mIndicatorViewPager != null)
            mIndicatorViewPager.setCurrentItem(1, false);
    }

    public void initBackImage(String url) {

        // Always addresses page 0, whatever page is current, and sets the image only if that page
        // is a NearBroadcastFragment.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) mIndicatorViewPager.getAdapter();
        Fragment fragmentForPage = adapter.getFragmentForPage(0);
        if (fragmentForPage instanceof NearBroadcastFragment) {
            ((NearBroadcastFragment) fragmentForPage).setBackImage(url);

        }
    }

    public void scrollBroadcastListToTop(boolean smooth) {
        // A null or other fragment type matches neither instanceof test, so nothing scrolls.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof NearBroadcastFragment)
            ((NearBroadcastFragment) currentFragment).scrollToTop(smooth);
        else if (currentFragment instanceof NewUserFragment) ((NewUserFragment) currentFragment).scrollToTop(smooth);
    }

    private Fragment getCurrentFragment() {
        // Returns null before initView; otherwise the adapter hands back the same instance it
        // created for the current page.
        if (mIndicatorViewPager != null) {
            FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) mIndicatorViewPager.getAdapter();
            return pagerAdapter.getFragmentForPage(mIndicatorViewPager.getCurrentItem());
        } else return null;
    }

    public void setIsNotifyDataChangedOnce(boolean notifyDataChangedOnce) {
        Fragment currentFragment = getCurrentFragment();
        // Forwards the flag only if the current page implements AppealView; otherwise the call is
        // dropped.
        if (currentFragment instanceof BroadcastPresenter.AppealView)
            ((BroadcastPresenter.AppealView) currentFragment).setIsNotifyDataChangedOnce(notifyDataChangedOnce);
    }

    /**
     * Both page fragments are created once, when the adapter is built, and every lookup returns
     * those same instances, which lets the outer class cast them and call them directly.
     */
    private class FragmentPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] tabNames;
        private Fragment[] fragments = new Fragment[]{NearBroadcastFragment.newInstance(), NewUserFragment.newInstance()};

        public FragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // getCount uses the length of the appeal_tabs array, while pages map position by
            // position onto the fragments array.
            tabNames = getResources().getStringArray(R.array.appeal_tabs);
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {

            // Reuses a recycled tab view when one is passed; a freshly inflated item_tab_top root
            // must be a TextView for the cast below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tabNames[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return fragments[position];
        }
    }
}
