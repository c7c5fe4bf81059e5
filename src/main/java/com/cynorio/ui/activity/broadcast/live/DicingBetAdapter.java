/*
 * Lists bet amounts in a RecyclerView and highlights one selected item. A tap does not change the
 * selection here; it only reports the position to the listener, which is expected to call
 * setCheckItem. setCheckItem rebinds every row, which moves the highlight. addItem appends to the
 * shared list without notifying, so a refresh is needed before the new row appears.
 */
package com.cynorio.ui.activity.broadcast.live;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.entity.DicingBetItem;

import java.util.List;

class DicingBetAdapter extends RecyclerView.Adapter<DicingBetAdapter.MyViewHolder> {

    private Context context;
    private List<DicingBetItem.DataBean> lists;
    /**
     * Index of the selected item, starting with the first; with -1 no row's colors are changed
     * during binding.
     */
    private int checkItemPosition = 0;
    private OnDicingBetItemClickListener mListener;

    DicingBetAdapter(Context context, List<DicingBetItem.DataBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dicing_bet_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        String value = lists.get(position).getValue();
        holder.sum.setText(value);

        // With -1, recycled rows keep whatever style they were last bound with.
        if (checkItemPosition != -1) {
            if (checkItemPosition == position) {
                holder.itemBet.setBackgroundResource(R.drawable.shape_dicing_bet_selected);
                holder.sum.setTextColor(Color.parseColor("#e60012"));
                holder.unit.setTextColor(Color.parseColor("#e60012"));
            } else {
                holder.itemBet.setBackgroundResource(R.drawable.shape_dicing_bet_unselected);
                holder.sum.setTextColor(Color.parseColor("#333333"));
                holder.unit.setTextColor(Color.parseColor("#333333"));
            }
        }

        // The position captured at bind time is passed on to the listener, and nothing here
        // changes the selection.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onDicingBetItemClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public void addItem(DicingBetItem.DataBean dataBean) {
        lists.add(dataBean);
    }

    /**
     * Rebinds all rows so the old highlight clears and the new one appears; any int is accepted
     * without a range check.
     */
    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    public void setOnDicingBetItemClickListener(OnDicingBetItemClickListener listener) {
        mListener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView sum;
        TextView unit;
        LinearLayout itemBet;

        MyViewHolder(View itemView) {
            super(itemView);

            itemBet = itemView.findViewById(R.id.item_bet);
            sum = itemView.findViewById(R.id.item_bet_sum);
            unit = itemView.findViewById(R.id.item_bet_unit);
        }
    }

    public interface OnDicingBetItemClickListener {
        void onDicingBetItemClick(View view, int position);
    }

}
