/*
 * Lists mall SaleInfo entries through the delegates manager inherited from ListDelegationAdapter.
 * Four delegates are registered on it, for sold-out, hot-selling, upcoming and coin items, each
 * built with the context and its own number from 0 to 3.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.cynorio.common.adapterdelegate.AdapterDelegatesManager;
import com.cynorio.common.adapterdelegate.ListDelegationAdapter;
import com.cynorio.ui.activity.goods.CoinAdapterDelegate;
import com.cynorio.ui.activity.goods.HotSaleAdapterDelegate;
import com.cynorio.ui.activity.goods.MallPresenter;
import com.cynorio.ui.activity.goods.SellOutAdapterDelegate;
import com.cynorio.ui.activity.goods.WillSaleAdapterDelegate;

import java.util.ArrayList;
import java.util.List;

public class MallAdapter extends ListDelegationAdapter<List<MallPresenter.SaleItem.SaleInfo>> {
    private final AdapterDelegatesManager<List<MallPresenter.SaleItem.SaleInfo>> mDelegatesManager;


    public MallAdapter(Context context, @Nullable List<MallPresenter.SaleItem.SaleInfo> items) {
        mDelegatesManager = getDelegatesManager();
        mDelegatesManager.addDelegate(new SellOutAdapterDelegate(context, 0), true);//已经抢完
        mDelegatesManager.addDelegate(new HotSaleAdapterDelegate(context, 1), true);//卖的最好的
        mDelegatesManager.addDelegate(new WillSaleAdapterDelegate(context, 2), true);//即将出售
        mDelegatesManager.addDelegate(new CoinAdapterDelegate(context, 3), true);
        // A null list is replaced by an empty one, so the base adapter is always given a list.
        if (items != null) {
            setItems(items);
        } else {
            setItems(new ArrayList<>());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
