/*
 * Holds a presenter's view and derives Android helpers from it. getView() throws if no view is
 * set. getContext() resolves a Context only for BaseActivityCompat or BaseFragmentCompat views.
 * getLayoutInflater() builds an inflater from that context once and caches it. handleMessage()
 * passes the listed error codes to the view's networkError callback.
 */
package com.cynorio.common.presenter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;

import com.cynorio.common.Constants;
import com.cynorio.common.base.BaseActivityCompat;
import com.cynorio.common.base.BaseFragmentCompat;
import com.cynorio.common.view.BasePresenterView;

public abstract class BaseViewPresenter<V extends BasePresenterView> implements BasePresenter<V> {
    protected V mView;
    private LayoutInflater mInflater;

    public V getView() {
        if (mView == null) {
            // Every accessor below goes through this check, so any call made before setView, or
            // after setView(null), fails here.
            throw new NullPointerException("View为Null,必须首先通过构造器(不赞成)或setView(View)方法传入该对象");
        }
        return mView;
    }

    @Deprecated
    public BaseViewPresenter(V view) {
        this.mView = view;
    }

    @Override
    public void setView(V view) {
        mView = view;
    }

    /**
     * View须为BaseActivityCompat或BaseFragmentCompat，否则抛出IllegalStateException
     */
    public Context getContext() {
        // An activity view supplies its own context, and a fragment view supplies the result of
        // getAttachActivity().
        if (getView() instanceof BaseActivityCompat) {
            return ((BaseActivityCompat) mView).getContext();
        } else if (getView() instanceof BaseFragmentCompat) {
            return ((BaseFragmentCompat) mView).getAttachActivity();
        }
        throw new IllegalStateException("请检查" + mView.getClass().getName()
                + "是否被BaseActivity或BaseFragment实现");
    }

    public LayoutInflater getLayoutInflater() {
        // The inflater is created from the first context resolved and then reused, so a later
        // setView with another view keeps the old inflater.
        if (mInflater == null) {
            synchronized (Object.class) {
                if (mInflater == null) {
                    mInflater = LayoutInflater.from(getContext());
                }
            }
        }
        return mInflater;
    }

    /**
     * 在{@code Handler} 收到消息时可调用此方法处理网络错误
     *
     * @param msg Message
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Constants.Error.CODE_500:
            case Constants.Error.CODE_415:
            case Constants.Error.CODE_412:
            case Constants.Error.CODE_400:
            case Constants.Error.UNKNOWN:
            case Constants.Error.CODE_404:
            case Constants.Error.CODE_403:
                // 网络错误 把消息传回给V处理
                getView().networkError(msg.what, msg.obj.toString());
                break;
            default:
                break;
        }
    }
}
