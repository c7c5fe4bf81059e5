/*
 * Puts one shared click listener on every row view as it attaches to the list. A click is turned
 * into the row's current adapter position and item id before the registered callback is called.
 * Clicks are ignored until a callback is set.
 */
package com.cynorio.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 给RecyclerView的条目加点击回调：RecyclerViewItemClickSupport.addTo(rv).setOnItemClickListener(...)
 */
public class RecyclerViewItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener == null) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            // The adapter position can be NO_POSITION while an adapter change is pending; such
            // clicks are dropped.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(recyclerView, v, position, holder.getItemId());
            }
        }
    };

    private RecyclerViewItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Replaces any click listener the row view already had, and does so again each
                // time the row re-attaches.
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Each call creates a separate support with its own attach listener on the list.
     */
    public static RecyclerViewItemClickSupport addTo(RecyclerView recyclerView) {
        return new RecyclerViewItemClickSupport(recyclerView);
    }

    public RecyclerViewItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View itemView, int position, long id);
    }
}
