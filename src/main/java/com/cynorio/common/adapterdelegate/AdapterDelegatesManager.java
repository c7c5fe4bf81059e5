/*
 * Routes a RecyclerView adapter's three calls to delegates keyed by view type. getItemViewType
 * asks the registered delegates in turn whether they handle a position. The key of the first one
 * that does is what the RecyclerView later hands back, so holder creation and binding look up that
 * same delegate. The items object is passed through untouched, so its shape is whatever the
 * delegates agree on.
 */
package com.cynorio.common.adapterdelegate;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 按视图类型管理多个AdapterDelegate：某个位置由第一个isForViewType为true的delegate负责
 */
public class AdapterDelegatesManager<T> {

    /**
     * SparseArrayCompat keeps keys sorted, so the loop in getItemViewType visits delegates in
     * ascending view type, not in the order they were added. If two delegates accept the same
     * position, the one with the lower type wins.
     */
    private final SparseArrayCompat<AdapterDelegate<T>> delegates = new SparseArrayCompat<>();

    /**
     * @param allowReplacingDelegate 为false时不允许用同一视图类型替换已注册的delegate
     */
    public AdapterDelegatesManager<T> addDelegate(@NonNull AdapterDelegate<T> delegate, boolean allowReplacingDelegate) {
        int viewType = delegate.getItemViewType();
        // With replacement allowed, a second delegate for the same type silently overwrites the
        // first. For example, adding two delegates for type 1 leaves only the later one.
        if (!allowReplacingDelegate && delegates.get(viewType) != null) {
            throw new IllegalArgumentException("An AdapterDelegate is already registered for the viewType = " + viewType);
        }
        delegates.put(viewType, delegate);
        return this;
    }

    public int getItemViewType(@NonNull T items, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            AdapterDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(items, position)) {
                return delegate.getItemViewType();
            }
        }
        // Reached when no delegate claims the position, including when none are registered at all.
        throw new IllegalArgumentException("No AdapterDelegate added that matches position=" + position);
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdapterDelegate<T> delegate = delegates.get(viewType);
        if (delegate == null) {
            throw new NullPointerException("No AdapterDelegate added for ViewType " + viewType);
        }
        return delegate.onCreateViewHolder(parent);
    }

    public void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder) {
        // Looks up by the holder's own view type rather than by position, so binding uses the
        // delegate that created the holder.
        AdapterDelegate<T> delegate = delegates.get(holder.getItemViewType());
        if (delegate == null) {
            throw new NullPointerException("No AdapterDelegate added for ViewType " + holder.getItemViewType());
        }
        delegate.onBindViewHolder(items, position, holder);
    }
}
