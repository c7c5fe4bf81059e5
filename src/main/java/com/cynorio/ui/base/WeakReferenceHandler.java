/*
 * Forwards each handled message to handlerPacketMsg of the BaseActivity or BaseFragment it was
 * built with. The target is held only through a WeakReference, so queued messages do not keep it
 * reachable; once it is collected, messages are dropped.
 */
package com.cynorio.ui.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 使用内部类要注意
 * 1、定义为内部静态类
 * 2、使用弱引用
 */
public class WeakReferenceHandler extends Handler {

    private WeakReference<BaseActivity> mActivity = null;
    private WeakReference<BaseFragment> mFragment = null;

    /**
     * With no target both references stay null and every message is ignored.
     */
    public WeakReferenceHandler() {
    }

    public WeakReferenceHandler(BaseActivity activity) {
        this.mActivity = new WeakReference<>(activity);
    }

    public WeakReferenceHandler(BaseFragment fragment) {
        this.mFragment = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        if (mActivity != null && mActivity.get() != null) {
            mActivity.get().handlerPacketMsg(msg);
        }
        if (mFragment != null && mFragment.get() != null) {
            mFragment.get().handlerPacketMsg(msg);
        }
    }
}
