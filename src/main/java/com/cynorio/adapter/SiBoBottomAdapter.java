/*
 * Supplies looping cards of SiboItem data to an RLoopRecyclerView and exposes their view holders
 * to a visibility tracker through ItemsProvider. Each created view is passed to CardAdapterHelper,
 * and each bind hands the holder its item, the context and the reload listener. getListItem looks
 * holders up in recyclerView, so setRecyclerView must be called before tracking starts.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.R;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.holder.SiBoBottomViewHolder;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnReLoadListener;
import com.cynorio.util.view.sibohome.CardAdapterHelper;
import com.cynorio.util.view.sibohome.RLoopRecyclerView;
import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.scroll.ItemsProvider;

public class SiBoBottomAdapter extends RLoopRecyclerView.LoopAdapter<SiboItem, SiBoBottomViewHolder> implements ItemsProvider {
    RecyclerView recyclerView;
    OnReLoadListener listener;
    CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();
    Context context;

    public SiBoBottomAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns this so it can be chained after the constructor; a listener set later reaches only
     * holders bound after the change.
     */
    public SiBoBottomAdapter setListener(OnReLoadListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public SiBoBottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sibobottom_item_layout, parent, false);
        mCardAdapterHelper.onCreateViewHolder(view);
        return new SiBoBottomViewHolder(view);
    }

    @Override
    public void onBindLoopViewHolder(SiBoBottomViewHolder holder, int position) {
        holder.onBind(getDatas().get(position));
        holder.initListener(context, getDatas().get(position));
        holder.initReloadListener(listener);
    }

    @Override
    public ListItem getListItem(int position) {
        // A position with no laid-out holder yields null, as does a holder of another type.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof SiBoBottomViewHolder) {
            return (ListItem) holder;
        }
        return null;
    }

    @Override
    public int listItemSize() {
        return getItemCount();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
