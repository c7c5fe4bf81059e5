/*
 * Holds a tip row's root view and its text view, so an adapter can restyle the whole row through
 * layout and set the words through textView.
 */
package com.cynorio.ui.activity.broadcast.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynorio.R;

/**
 * 直播消息里的提示：和文字消息同一个布局，整行(layout)换背景显示
 */
public class TipViewHolder extends RecyclerView.ViewHolder {

    public View layout;
    public TextView textView;

    public TipViewHolder(View itemView) {
        super(itemView);
        layout = itemView;
        textView = itemView.findViewById(R.id.text);
    }
}
