/*
 * Holds the view type fixed at construction and reports it from getItemViewType, leaving
 * subclasses to implement matching, holder creation and binding.
 */
package com.cynorio.common.adapterdelegate;

/**
 * AdapterDelegate 的基类：构造时给出这个delegate的视图类型
 */
public abstract class AbsAdapterDelegate<T> implements AdapterDelegate<T> {

    private final int viewType;

    public AbsAdapterDelegate(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }
}
