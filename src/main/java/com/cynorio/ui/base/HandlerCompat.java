/*
 * Handler that forwards each message either to a presenter held through a WeakReference or, when
 * built from another handler, to that handler; it also carries an optional tag.
 */
package com.cynorio.ui.base;

import android.os.Message;

import com.cynorio.common.presenter.BasePresenter;

import java.lang.ref.WeakReference;

public class HandlerCompat<T extends BasePresenter> extends WeakReferenceHandler {

    public HandlerCompat(T p) {
        mReference = new WeakReference<>(p);
    }

    private WeakReference<T> mReference;

    private WeakReferenceHandler superHandler;

    public HandlerCompat(WeakReferenceHandler handler) {
        superHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        // Each constructor sets one target and leaves the other null; once the presenter has been
        // collected, messages are dropped silently.
        if (mReference != null) {
            T p = mReference.get();
            if (p != null) p.handleMessage(msg);
        } else {
            if (superHandler != null) superHandler.handleMessage(msg);
        }
    }

    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object obj) {
        tag = obj;
    }
}
