/*
 * Shows purchase options as tiles and keeps a single-choice selection keyed by item id, reporting
 * each change to the listener given at construction. The owner appends items through addItem and
 * must call a notify method after adding them. Tapping a tile selects it, or clears the selection
 * if it was already selected, and then passes the chosen item, or null, to the listener.
 */
package com.cynorio.ui.activity.wallet;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class ShellRechargeAdapter extends RecyclerView.Adapter<ShellRechargeAdapter.ViewHolder> {
    private Context context;
    private OnWalletItemClickListener listener;
    /**
     * Backing list; the shown code only appends to it, so positions stay valid between binds.
     */
    private List<VirMoneyItem> lists = new ArrayList<>();

    public ShellRechargeAdapter(Context context, OnWalletItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void addItem(VirMoneyItem item) {
        lists.add(item);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.wallet_item_view_recharge_options_loader, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions holding null are left unbound.
        if (!ArrayUtils.isEmpty(lists) && lists.get(position) != null) {
            final VirMoneyItem item = lists.get(position);
            holder.value.setText(item.getRmb() + "元");
            holder.count.setText(item.getName() + "海贝");

            // A scale of "0" hides the bonus label; any other value shows it as a percentage, e.g.
            // scale "10" shows 多送10%.
            if (TextUtils.equals(item.getScale(), "0")) {
                holder.label.setVisibility(View.GONE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText("多送" + item.getScale() + "%");
            }
            // Selected tiles get the red background and white text, others gray with dark text.
            // Both branches set every property because recycled holders keep their old styling.
            if (item.isSelect()) {
                holder.layout.setBackgroundResource(R.drawable.shape_bg_red_3dp);
                holder.value.setTextColor(Color.parseColor("#ffffff"));
                holder.count.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.layout.setBackgroundResource(R.drawable.shape_bg_lightgray_3dp);
                holder.value.setTextColor(Color.parseColor("#333333"));
                holder.count.setTextColor(Color.parseColor("#333333"));
            }
            // The click reads the item captured at bind time; the selection changes through
            // changeState, which redraws every tile.
            holder.layout.setOnClickListener(v -> {
                if (item.isSelect()) {
                    changeState(null);
                    listener.onClick(null);
                } else {
                    changeState(item);
                    listener.onClick(item);
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public TextView value;
        public TextView count;
        public TextView label;

        public ViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.layout);
            value = (TextView) view.findViewById(R.id.value);
            count = (TextView) view.findViewById(R.id.count);
            label = (TextView) view.findViewById(R.id.label);
        }
    }

    public void changeState(VirMoneyItem temp) {
        // Marks each item whose id equals temp's id as selected and clears all others; passing
        // null clears every tile.
        for (VirMoneyItem item : lists) {
            if (temp != null && TextUtils.equals(temp.getId(), item.getId())) {
                item.setSelect(true);
            } else {
                item.setSelect(false);
            }
        }
        notifyDataSetChanged();
    }
}
