/*
 * Shared base for the picker's RecyclerView adapters. It holds the context, the item list, an
 * inflater built from that context and an optional row click listener. Binding and view creation
 * do nothing here, so each subclass overrides both and wires mOnClickListener to its rows.
 */
package com.cynorio.util.imageselect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<T> list;
    protected LayoutInflater mInflater;
    protected AnimateFirstDisplayListener displayListener;
    protected OnRecyclerViewClickListener mOnClickListener;



    protected BaseRecyclerAdapter(Context mContext, List<T> list) {
        this.mContext = mContext;
        this.list = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only the reference is replaced, so callers must call notifyDataSetChanged themselves before
     * the view shows the new items.
     */
    public void setList(List<T> list){
        this.list = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data exists.
        return list == null ? 0 : list.size();
    }



    public void setOnClickListener(OnRecyclerViewClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
