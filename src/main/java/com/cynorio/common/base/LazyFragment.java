/*
 * Defers building a fragment's content until the user can see it. When lazy loading is on and the
 * fragment is not yet visible, onCreateView installs an empty FrameLayout. The first
 * setUserVisibleHint(true) then calls onCreateViewLazy, and that method's setContentView calls
 * fill the placeholder. isInit gates every *Lazy callback, so subclasses get none of them before
 * content exists, and isStarted lets onFragmentStopLazy fire only after a start.
 */
package com.cynorio.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.cynorio.ui.base.BaseFragment;

/**
 * 懒加载 Fragment：参数 "intent_boolean_lazyLoad" 为 true 时，页面对用户可见后才调用
 * onCreateViewLazy 创建内容，否则在 onCreateView 时立即创建。
 */
public class LazyFragment extends BaseFragment {

    public static final String INTENT_BOOLEAN_LAZYLOAD = "intent_boolean_lazyLoad";

    private boolean isInit = false;
    /**
     * Defaults to true, so a fragment with no arguments, or arguments without the key, loads
     * lazily.
     */
    private boolean isLazyLoad = true;
    private boolean isStarted = false;
    private Bundle savedInstanceState;
    private FrameLayout layout;

    @Override
    protected final void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isLazyLoad = args.getBoolean(INTENT_BOOLEAN_LAZYLOAD, isLazyLoad);
        }
        // Content is built at once when lazy loading is off or the hint is already true. A
        // fragment whose hint was never set reports true, so it also loads immediately.
        if (!isLazyLoad || getUserVisibleHint()) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        } else {
            // 先放一个空容器，可见时再填充
            this.savedInstanceState = savedInstanceState;
            layout = new FrameLayout(getApplicationContext());
            super.setContentView(layout);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null content view means onCreateView has already run; a hint set before that is
        // only recorded and picked up by onCreateView's own check. onResumeLazy is called here
        // because the fragment's real onResume has already passed while no content existed.
        if (isVisibleToUser && !isInit && getContentView() != null) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
            onResumeLazy();
        }
        // Visibility changes turn into start/stop events only after content exists. A hide that
        // comes before any start reports nothing.
        if (isInit && getContentView() != null) {
            if (isVisibleToUser) {
                isStarted = true;
                onFragmentStartLazy();
            } else if (isStarted) {
                isStarted = false;
                onFragmentStopLazy();
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The inflated layout goes inside the placeholder only while the placeholder is still the
        // root content. If onCreateView built content directly, layout is null and the base method
        // sets the content instead.
        if (layout != null && isLazyLoad && getContentView() == layout) {
            layout.removeAllViews();
            layout.addView(inflater.inflate(layoutResID, layout, false));
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (layout != null && isLazyLoad && getContentView() == layout) {
            layout.removeAllViews();
            layout.addView(view);
        } else {
            super.setContentView(view);
        }
    }

    public Activity getAttachActivity() {
        return getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle start and stop are forwarded only for the visible page, so a hidden but
        // initialized fragment gets neither when its activity starts or stops.
        if (isInit && !isStarted && getUserVisibleHint()) {
            isStarted = true;
            onFragmentStartLazy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isInit && isStarted && getUserVisibleHint()) {
            isStarted = false;
            onFragmentStopLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit) {
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        if (isInit) {
            onDestroyViewLazy();
        }
        // Cleared so that when the view is created again, content goes back through onCreateView's
        // lazy checks instead of being treated as already built.
        isInit = false;
        layout = null;
        super.onDestroyView();
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onFragmentStartLazy() {
    }

    protected void onFragmentStopLazy() {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onDestroyViewLazy() {
    }
}
