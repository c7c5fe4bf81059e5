/*
 * Row click callback carrying the tapped view and its adapter position.
 */
package com.cynorio.util.imageselect;

import android.view.View;

/**
 * ItemClick interface
 */
public interface OnRecyclerViewClickListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}
