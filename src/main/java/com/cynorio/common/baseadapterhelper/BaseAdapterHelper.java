/*
 * Wraps one inflated list row. The constructor stores the helper as the row view's tag, so
 * QuickAdapter can get it back from a recycled convertView. Each setter finds a child view by id,
 * caches it, and returns this for chaining. QuickAdapter writes position before every convert
 * call.
 */
package com.cynorio.common.baseadapterhelper;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.cynorio.common.ImageLoaderHelper;

/**
 * QuickAdapter 的一行：缓存这一行里按id找到的控件，提供链式的设置方法
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    int position;

    BaseAdapterHelper(View convertView) {
        this.convertView = convertView;
        // Overwrites any tag the row already had; QuickAdapter's cast of convertView.getTag()
        // depends on this tag being the helper.
        convertView.setTag(this);
    }

    public View getView() {
        return convertView;
    }

    /** 这一行当前的位置 */
    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V retrieveView(int viewId) {
        // The first call for an id searches the row with findViewById; later calls hit the cache.
        // The cache stays valid because a recycled row keeps the same child views.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so an id whose view has the wrong type fails with
        // ClassCastException at the caller's assignment. For example, setChecked on a view that is
        // not Checkable fails this way.
        return (V) view;
    }

    public BaseAdapterHelper setText(int viewId, String text) {
        TextView view = retrieveView(viewId);
        view.setText(text);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        // Hiding uses GONE rather than INVISIBLE, so the row's layout closes up the space instead
        // of leaving a blank.
        retrieveView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setChecked(int viewId, boolean checked) {
        Checkable view = retrieveView(viewId);
        view.setChecked(checked);
        return this;
    }

    public BaseAdapterHelper setImageUrl(int viewId, String imageUrl) {
        ImageLoaderHelper.displayImage(imageUrl, retrieveView(viewId));
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        retrieveView(viewId).setOnClickListener(listener);
        return this;
    }
}
