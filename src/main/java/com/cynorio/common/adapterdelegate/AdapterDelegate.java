/*
 * Contract for one view type: the manager asks isForViewType whether a position belongs to it,
 * then creates and binds holders for the type number it reports.
 */
package com.cynorio.common.adapterdelegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface AdapterDelegate<T> {

    boolean isForViewType(@NonNull T items, int position);

    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView
            .ViewHolder holder);

    int getItemViewType();
}
