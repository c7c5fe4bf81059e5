/*
 * Bottom dialog built from a shared layout: an optional title line, a vertical list of the given
 * strings and a cancel button. Tapping a row dismisses the dialog, then reports that row's index
 * to the listener. Cancel only dismisses. The window sits at the bottom, full width and content
 * height.
 */
package com.cynorio.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cynorio.R;

import java.util.List;

/**
 * 底部选项弹窗：标题加若干选项和“取消”，点击选项回调其序号。
 */
public class CihiListDialog {

    private final Dialog dialog;

    public CihiListDialog(Context context, String title, final List<String> items, final OnItemClickListener listener) {
        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 与底部弹出菜单使用同一布局
        View view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_pw, null);
        TextView tip = (TextView) view.findViewById(R.id.tip);
        // A null or empty title hides the title line entirely.
        if (TextUtils.isEmpty(title)) {
            tip.setVisibility(View.GONE);
        } else {
            tip.setText(title);
            tip.setVisibility(View.VISIBLE);
        }
        // Cancel closes the dialog without calling the listener.
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycleview);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(new RecyclerView.Adapter<ItemHolder>() {
            @Override
            public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_pop, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
                holder.item.setText(items.get(position));
                // The separator is hidden only under the last row.
                holder.divice.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
                holder.item.setOnClickListener(v -> {
                    // Dismissal comes first; the callback then gets the position captured when
                    // this row was bound.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Null items give an empty list here, so onBindViewHolder is never called.
                return items == null ? 0 : items.size();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom gravity with full width and content height keeps the dialog along the screen's
        // bottom edge.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Does nothing unless the dialog is currently showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Holds a row's text view and the separator line under it.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        TextView item;
        View divice;

        ItemHolder(View itemView) {
            super(itemView);
            item = (TextView) itemView.findViewById(R.id.item);
            divice = itemView.findViewById(R.id.divice);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
