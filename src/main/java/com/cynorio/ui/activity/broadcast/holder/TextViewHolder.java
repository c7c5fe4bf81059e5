/*
 * Holds the text and image views of one plain-text RecyclerView row, looked up once when the
 * holder is created so that binding does not search again.
 */
package com.cynorio.ui.activity.broadcast.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class TextViewHolder extends RecyclerView.ViewHolder {

    public TextView textView;
    public SimpleDraweeView draweeView;

    public TextViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text);
        draweeView = itemView.findViewById(R.id.draweeView);
    }
}
