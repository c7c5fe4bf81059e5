/*
 * Base fragment that keeps the host activity, an optional presenter with its handler, and a
 * content view supplied by subclasses. onCreate unpacks arguments, asks onInitPresenter for a
 * presenter and caches the application context. onCreateView stores the inflater and container,
 * runs the deprecated onCreateView(Bundle) hook, where subclasses call setContentView, and returns
 * that view. The content view survives onDestroyView, being only detached from its parent, and is
 * released in onDestroy. Messages go to the presenter when one exists, otherwise to the base
 * class.
 */
package com.cynorio.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.common.Constants;
import com.cynorio.common.presenter.BasePresenter;
import com.cynorio.common.view.BasePresenterView;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.base.HandlerCompat;
import com.cynorio.util.Log;
import com.cynorio.util.ToastUtil;

import java.lang.reflect.Field;

/**
 * 为兼容之前的.如果不是从之前的迁移的话,应继承BaseFragment
 *
 * @see com.cynorio.ui.base.BaseFragment
 */
@Deprecated
public abstract class BaseFragmentCompat<FP extends BasePresenter> extends BaseFragment
        implements Constants, BasePresenterView {
    protected Activity mActivity;
    private Context mContext;
    protected FP mPresenter;
    protected View mContentView;
    private ViewGroup mContainer;
    private LayoutInflater mInflater;
    private HandlerCompat<FP> mHandler;
    private BasePresenterView mHostView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        try {
            // If the host does not implement BasePresenterView the cast fails; the exception is
            // printed and mHostView stays null, so getHostView throws later.
            mHostView = (BasePresenterView) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unpackArgs();
        mPresenter = onInitPresenter();
        if (mPresenter != null) {
            mHandler = new HandlerCompat<>(mPresenter);
        }
        // Cached so getApplicationContext and getBaseLayoutInflater work without an activity
        // reference.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    protected void unpackArgs() {
        Bundle args = getArguments();
        if (args != null) {
            unpackArgs(args);
        }
    }

    /**
     * @param args args
     */
    protected void unpackArgs(Bundle args) {
        if (args == null) {
            throw new NullPointerException("没有调用setArguments(Bundle)方法传递参数");
        }
    }

    @Deprecated
    protected abstract FP onInitPresenter();

    @Nullable
    public FP getPresenter() {
        // Throws rather than returning null when onInitPresenter returned null.
        if (mPresenter == null) {
            throw new NullPointerException("未设置该Fragment的Presenter,实现onInitPresenter" +
                    "方法了吗?");
        }
        return mPresenter;
    }

    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    @Override
    @Deprecated
    protected void onCreateView(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        onCreateView(savedInstanceState);
        // Falls back to the base class view when the hook set no content view.
        return mContentView == null ? super.onCreateView(inflater, container,
                savedInstanceState) : mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    @Deprecated
    public void setContentView(@LayoutRes int res) {
        // Inflates with the stored container for layout params but with attachToRoot false, since
        // the fragment manager attaches the returned view.
        setContentView(getBaseLayoutInflater().inflate(res, mContainer, false));
    }

    @Override
    @Deprecated
    public void setContentView(View v) {
        mContentView = v;
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    public HandlerCompat getHandler() {
        if (mHandler == null && mPresenter != null) {
            mHandler = new HandlerCompat<>(mPresenter);
        } else if (mHandler == null) {
            mHandler = new HandlerCompat<>(super.getHandler());
            Log.e(getClass().getName(), "建议通过onInitPresenter()方法" +
                    "或自己实现的方法将BaseViewPresenter对象传入.然后获取HandlerCompat对象,接" +
                    "收到数据后在Presenter.handleMessage(Message)方法中处理");
        }
        return mHandler;
    }

    @Override
    @Deprecated
    protected void handlerPacketMsg(Message msg) {
        if (mPresenter != null) {
            mPresenter.handleMessage(msg);
        } else {
            Log.e(getClass().getName(), "建议通过onInitPresenter()方法" +
                    "或自己实现的方法将BaseViewPresenter对象传入.在Presenter.handleMessage(Message)方法中处理");
            super.handlerPacketMsg(msg);
        }
    }

    @Override
    public void onDestroyView() {
        // mContentView is kept across view destruction, so it is removed from its old parent here;
        // otherwise returning it again from onCreateView would fail because a view with a parent
        // cannot be added again.
        if (mContentView != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops view and inflater references; getBaseLayoutInflater then builds a new inflater
        // from the application context.
        mContentView = null;
        mContainer = null;
        mInflater = null;
    }

    @Override
    @Deprecated
    @Nullable
    public View findViewById(@IdRes int id) {
        return mContentView != null ? mContentView.findViewById(id) : null;
    }

    public BasePresenterView getHostView() {
        if (mHostView == null) {
            throw new IllegalStateException("宿主Activity未实现BaseViewPresenter" +
                    ".BaseView接口,请检查");
        }
        return mHostView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the support Fragment field by reflection; a missing field or an access failure is
        // rethrown as RuntimeException, so detaching then crashes.
        try {
            // 清除子FragmentManager,避免再次attach时状态异常
            Field childFragmentManager = Fragment.class.getDeclaredField
                    ("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public Activity getAttachActivity() {
        return mActivity;
    }

    @Override
    public void networkError(int viewFlag, String error) {
        // Shows a toast only for these three codes with a non-null message; unlike the activity
        // version, no dialog is dismissed.
        if (viewFlag == Constants.Error.CODE_500 ||
                viewFlag == Constants.Error.CODE_400 ||
                viewFlag == Constants.Error.UNKNOWN) {
            if (error != null) {
                ToastUtil.showToast(getAttachActivity(), error, 0);
            }
        }
    }

    public LayoutInflater getBaseLayoutInflater() {
        // Before onCreateView or after onDestroy no inflater is stored, so one is built from the
        // application context.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(mContext);
        }
        return mInflater;
    }

    @Override
    public final Object getCallback() {
        return null;//没有用到Callback
    }
}
