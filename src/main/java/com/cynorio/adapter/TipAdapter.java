/*
 * Binds tipper avatars into a RecyclerView, caps the rows at a limit, and turns the row just past
 * that limit into a single text item. The overflow flag set by setMaxCount controls both
 * getItemCount and onBindViewHolder.
 */
package com.cynorio.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TipAdapter extends RecyclerView.Adapter<TipAdapter.TipViewHolder> {

    private List<BroadcastInfo.TipUser> tipList;
    private boolean over;
    private int maxCount; // 最大显示数目
    private String tipAll; // 超出最大数目时最后一项显示的文字

    public TipAdapter(List<BroadcastInfo.TipUser> tipList, String tipAll) {
        this.tipList = tipList;
        this.tipAll = tipAll;

    }

    /**
     * Reads the list size at call time, so call it after the list is filled and again after the
     * list changes. For example, 7 tips with a limit of 5 gives over = true.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        over = tipList.size() > maxCount;
    }

    @Override
    public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tip, null);
        TipViewHolder holder = new TipViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TipViewHolder holder, int position) {
        // Position maxCount is the extra text row: with a limit of 5, avatars fill 0–4 and the
        // text sits at 5. Both views are toggled in each branch because a recycled holder may come
        // from the other kind of row.
        if (over && position == maxCount) {
            holder.tipHead.setVisibility(View.GONE);
            holder.tipAll.setVisibility(View.VISIBLE);
            holder.tipAll.setText(tipAll);
        } else {
            holder.tipAll.setVisibility(View.GONE);
            holder.tipHead.setVisibility(View.VISIBLE);
            BroadcastInfo.TipUser tipUser = tipList.get(position);
            holder.tipHead.setImageURI(Uri.parse(tipUser.getHead()));
        }
    }

    @Override
    public int getItemCount() {
        // A limit of 5 with 7 tips gives 6 rows. If setMaxCount was never called, over stays false
        // and every tip is shown.
        return over ? maxCount + 1 : tipList.size();
    }

    public class TipViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView tipHead;
        private TextView tipAll;

        public TipViewHolder(View itemView) {
            super(itemView);
            tipHead = (SimpleDraweeView) itemView.findViewById(R.id.tiphead);
            tipAll = (TextView) itemView.findViewById(R.id.tipAll);
        }

    }
}
