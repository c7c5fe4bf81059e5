/*
 * A FrameLayout header that receives HeaderUI events from the container and forwards each one to
 * an optional HeaderCallback set with setCallback. When no callback is set, every event is dropped
 * except the auto open/close check, which then defaults to true. Position updates send the last
 * and current total offsets read from the ScrollHelper.
 */
package com.cynorio.common.ultiheader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cynorio.util.Log;

public class SimpleHeaderLayout extends FrameLayout implements HeaderUI {
    public static final String LOG = "SimpleHeaderLayout";


    private HeaderCallback mCallback;

    public SimpleHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleHeaderLayout(Context context) {
        super(context);
    }

    public SimpleHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onUIPosition(HeaderContainerLayout container, ScrollHelper scrollHelper) {
        // Both values come from the ScrollHelper, so the callback sees the change between its last
        // two setTotalOffsetVertical calls.
        int lastDisY = scrollHelper.getLastOffsetVertical();
        int currentDisY = scrollHelper.getOffsetVertical();

        if (mCallback != null) {
            mCallback.onPositionChanged(container, lastDisY, currentDisY);
        }

    }

    /**
     * Without a callback, auto open and close stays enabled.
     */
    @Override
    public boolean checkIsAutoOpenAndClose(HeaderContainerLayout container) {
        Log.w(SimpleHeaderLayout.class.getSimpleName(),"%s: checkIsAutoOpenAndClose"+SimpleHeaderLayout.class.getSimpleName());
        if (mCallback != null) {
            return mCallback.checkIsAutoOpenAndClose(container);
        }
        return true;
    }

    @Override
    public void onUIScrollBegin(boolean open, ScrollHelper scrollHelper) {
        // An opening scroll is reported as SCROLL_UP and a closing one as SCROLL_DOWN.
        if (mCallback != null) {
            mCallback.onScrollBegin(scrollHelper, open ? HeaderCallback.SCROLL_UP : HeaderCallback.SCROLL_DOWN);
        }
    }


    @Override
    public void onUIPrepareExpand() {
        if (mCallback != null) {
            mCallback.onPrepareExpand();
        }
    }

    @Override
    public void onUIReset(boolean hasJustCompleteCovered) {
        if (mCallback != null) {
            // trigger code: 2 after complete cover, otherwise 1
            mCallback.onReset(hasJustCompleteCovered ? 2 : 1);
        }
    }

    @Override
    public void onUICompleteCovered() {
        if (mCallback != null) {
            mCallback.onCompleteCovered();
        }
    }

    @Override
    public void onUIBeginAppear() {
        if (mCallback != null) {
            mCallback.onBeginAppear();
        }
    }

    /**
     * Passing null turns the forwarding off again.
     */
    public void setCallback(HeaderCallback callback) {
        this.mCallback = callback;
    }
}
