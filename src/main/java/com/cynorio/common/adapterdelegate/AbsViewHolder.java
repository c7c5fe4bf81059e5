/*
 * RecyclerView view holder base that exposes the inherited itemView through a public getter.
 */
package com.cynorio.common.adapterdelegate;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbsViewHolder extends RecyclerView.ViewHolder {

    public AbsViewHolder(View view) {
        super(view);
    }

    public View getItemView() {
        return itemView;
    }
}
