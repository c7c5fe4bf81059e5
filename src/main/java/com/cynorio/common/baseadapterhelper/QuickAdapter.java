/*
 * Backs a ListView whose rows all share one layout. getView inflates a new row with its
 * BaseAdapterHelper only when the ListView offers no recycled view; otherwise it reuses the helper
 * stored in the recycled view's tag. It then passes the helper and the item to the subclass's
 * convert. The data list is owned here and changes only through clear and replaceAll, and each of
 * them notifies the ListView.
 */
package com.cynorio.common.baseadapterhelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的ListView适配器：每行用layoutResId，内容在convert里通过BaseAdapterHelper设置
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int layoutResId;
    private final List<T> data = new ArrayList<>();

    public QuickAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so after replaceAll the same id can refer to a different item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView always came from this adapter's own inflation, so its tag is a
        // BaseAdapterHelper.
        BaseAdapterHelper helper = convertView == null
                ? new BaseAdapterHelper(LayoutInflater.from(context).inflate(layoutResId, parent, false))
                : (BaseAdapterHelper) convertView.getTag();
        // Set before convert so getPosition reports the row being bound, not the position the
        // recycled row last showed.
        helper.position = position;
        convert(helper, getItem(position));
        return helper.getView();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> items) {
        data.clear();
        // A null list leaves the adapter empty, the same result as clear.
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }
}
