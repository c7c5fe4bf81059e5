/*
 * Routes each RecyclerView adapter callback (view creation, binding, view-type lookup) to an
 * AdapterDelegatesManager and passes it the single items object of type T held here. Subclasses
 * register delegates through getDelegatesManager.
 */
package com.cynorio.common.adapterdelegate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class AbsDelegationAdapter<T> extends RecyclerView.Adapter {

    private T items;

    private AdapterDelegatesManager<T> mDelegatesManager;

    public AbsDelegationAdapter() {
        mDelegatesManager = new AdapterDelegatesManager<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mDelegatesManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mDelegatesManager.onBindViewHolder(items, position, holder);
    }

    @Override
    public int getItemViewType(int position) {
        return mDelegatesManager.getItemViewType(items, position);
    }

    public T getItems() {
        return items;
    }

    public void setItems(T items) {
        // Only replaces the reference; no change notification is sent, so callers must notify the
        // adapter themselves.
        this.items = items;
    }

    protected AdapterDelegatesManager<T> getDelegatesManager() {
        return mDelegatesManager;
    }
}
