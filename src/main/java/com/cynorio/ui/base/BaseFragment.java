/*
 * Base fragment that stays registered with EventBus from onCreate to onDetach and builds its view
 * through a hook. The framework's onCreateView saves the inflater and container and calls
 * onCreateView(Bundle), where a subclass calls setContentView; it then returns that view, or the
 * default when none was set. onViewCreated stores the view that was actually created, and
 * onDestroyView drops it along with the inflater and container. The fragment also applies
 * lock-screen flags to its host activity's window.
 */
package com.cynorio.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cynorio.common.Constants;
import com.cynorio.event.LockScreenEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment implements Constants {

    protected View mContentView;
    protected LayoutInflater inflater;
    private Context context;

    private ViewGroup container;

    private WeakReferenceHandler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity, which onCreate has; keeping the application context means
        // the stored context does not hold the activity.
        context = getActivity().getApplicationContext();
        handler = new WeakReferenceHandler(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);
        if (mContentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContentView = null;
        container = null;
        inflater = null;
    }

    public Context getApplicationContext() {
        return context;
    }

    protected void onCreateView(Bundle savedInstanceState) {
    }

    /**
     * Only valid while onCreateView(Bundle) runs: inflater is null before the first onCreateView
     * and after onDestroyView. Inflating with the container and false applies its layout params
     * without attaching the view.
     */
    public void setContentView(int layoutResID) {
        setContentView(inflater.inflate(layoutResID, container, false));
    }

    protected void unpackArgs() {
    }

    protected void initEvent() {
    }

    protected void initData() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection; if the field does not exist, detaching throws RuntimeException and the
            // EventBus unregister below is never reached.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        EventBus.getDefault().unregister(this);
    }

    protected void handlerPacketMsg(Message msg) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.mContentView = view;
        // A clickable root consumes touches, so they do not fall through to views under the
        // fragment.
        this.mContentView.setClickable(true);
    }

    protected View findViewById(@IdRes int id) {
        // Returns null before the view exists or after it is destroyed.
        if (getView() != null) {
            return getView().findViewById(id);
        }
        return null;
    }

    public WeakReferenceHandler getHandler() {
        return handler;
    }

    public View getContentView() {
        return mContentView;
    }

    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getLockState(LockScreenEvent event) {
        // Full-screen is read from the window's FLAG_FULLSCREEN bit: when that bit is set, the AND
        // is non-zero and the keep-on flag stays.
        if (event.isLock()) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Full-screen screens (BaseActivity.setFullScreen) keep the screen on themselves.
            if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
    }
}
