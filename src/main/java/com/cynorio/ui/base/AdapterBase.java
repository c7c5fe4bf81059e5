package com.cynorio.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView适配器的基类：持有数据列表和布局加载器，增删数据后刷新列表
 */
public abstract class AdapterBase<T> extends BaseAdapter {

    private final List<T> itemList = new ArrayList<T>();
    private final Context mContext;
    private final LayoutInflater inflater;

    public AdapterBase(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public List<T> getItemList() {
        return itemList;
    }

    /** 替换全部数据 */
    public void setItemList(List<T> list) {
        itemList.clear();
        if (list != null) {
            itemList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItemList(T item) {
        if (item != null) {
            itemList.add(item);
            notifyDataSetChanged();
        }
    }

    public void addItemList(List<T> list) {
        if (list != null) {
            itemList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clearItemList() {
        itemList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    /** 越界时返回null */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < itemList.size() ? itemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
