package com.litesuits.common.mvp.view;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view half of a screen: inflates getRootLayoutId, finds its views in initWidget and reports
 * user actions to the presenter through the callback.
 */
public abstract class AppDelegate<C extends IDelegateCallback> {

    protected final SparseArray<View> mViews = new SparseArray<View>();
    protected View rootView;
    protected C mCallback;

    public abstract int getRootLayoutId();

    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getRootLayoutId(), container, false);
    }

    public View getRootView() {
        return rootView;
    }

    public void setCallback(C callback) {
        mCallback = callback;
    }

    /** Called once the root view is the content view; subclasses look up their views here. */
    public void initWidget() {
    }

    /** The view with this id under the root view, looked up once. */
    public View bindView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }
}
