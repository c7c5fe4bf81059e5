/*
 * Holds the item list behind a RecyclerView adapter. Each change to that list (replace, append,
 * insert, remove, modify, clear) is wrapped with the matching RecyclerView notify call, so only
 * the affected rows are redrawn. getLists hands out the live list rather than a copy, so edits
 * made through it are not reported to the view.
 */
package com.cynorio.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cynorio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapterBase<T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    /**
     * 数据源
     */
    private List<T> lists;
    /**
     * 承载Adapter的Context
     */
    private Context mContext;
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;

    /**
     * A list that ArrayUtils.isEmpty reports as empty is replaced by a fresh ArrayList, so the add
     * methods have a list of the adapter's own to grow. A non-empty list is kept as given, so
     * later adds also change the caller's list.
     */
    public RecyclerAdapterBase(Context context, List<T> lists) {
        mContext = context;
        if (ArrayUtils.isEmpty(lists)) {
            this.lists = new ArrayList<T>();
        } else {
            this.lists = lists;
        }

        inflater = LayoutInflater.from(context);
    }

    @Override
    public S onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(S holder, int position) {

    }

    /**
     * The id is the position itself, so an item's id changes whenever items before it are inserted
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        if (ArrayUtils.isEmpty(lists)) {
            return 0;
        }
        return lists.size();
    }

    /**
     * 显示/切换 数据
     *
     * @param newLists 数据列表
     */
    public void setLists(List<T> newLists) {
        // An empty or null list is ignored and the old rows stay; clearLists is the way to empty
        // the adapter.
        if (ArrayUtils.isEmpty(newLists)) {
            return;
        }
        this.lists = newLists;
        this.notifyDataSetChanged();
    }

    /**
     * 添加多项数据
     *
     * @param newLists 数据列表
     */
    public void addLists(List<T> newLists) {
        if (ArrayUtils.isEmpty(newLists)) {
            return;
        }
        // The insert starts at the old size: with 5 rows and 3 new ones, rows 5 to 7 are reported
        // as inserted.
        int start = this.lists.size();
        this.lists.addAll(newLists);
        notifyItemRangeInserted(start, newLists.size());
    }

    /**
     * 添加单项数据
     *
     * @param data 数据实体
     */
    public void addItem(T data) {
        if (data == null) {
            return;
        }
        this.lists.add(data);
        notifyItemInserted(lists.size() - 1);
    }

    /**
     * 添加单项数据
     *
     * @param position 位置
     * @param data     数据实体
     */
    public void addItem(int position, T data) {
        if (data == null) {
            return;
        }
        lists.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * 移除项
     *
     * @param data 数据实体
     */
    public void removeItem(T data) {
        if (data == null) {
            return;
        }
        // The index is taken before removal because notifyItemRemoved needs the old position;
        // indexOf and remove(Object) both match by equals and take the first hit, so they agree.
        int index = lists.indexOf(data);
        if (index != -1) {
            lists.remove(data);
            notifyItemRemoved(index);
        }
    }

    /**
     * 移除项
     *
     * @param position 数据位置
     */
    public void removeItem(int position) {
        // Only positions below the current size act: with 3 rows, position 3 is ignored.
        if (lists.size() > position) {
            lists.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * 修改某项
     *
     * @param position 数据位置
     * @param data     数据实体
     */
    public void modifyItem(int position, T data) {
        if (data == null) {
            return;
        }
        if (lists.size() > position) {
            // Removing and re-adding at the same index replaces the item in place, so the size is
            // unchanged and only a change is reported.
            lists.remove(position);
            lists.add(position, data);
            notifyItemChanged(position);
        }
    }

    /**
     * 清除数据列表
     */
    public void clearLists() {
        lists.clear();
        notifyDataSetChanged();
    }

    /*
     *获取适配器数据
     */
    public List<T> getLists() {
        return lists;
    }

    /**
     * 获取上下文环境
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取布局加载器
     */
    public LayoutInflater getLayoutInflater() {
        return inflater;
    }
}
