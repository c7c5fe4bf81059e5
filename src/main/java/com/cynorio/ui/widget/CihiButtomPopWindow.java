/*
 * Shows a bottom sheet popup with an optional tip, a vertical list of string options and a cancel
 * button. The constructor stores the tip, items and listener and calls init, which inflates the
 * layout, binds the list through the inner adapter and configures the window. showBottom dims the
 * host window before showing and the dismiss listener undoes that, so the context must be an
 * Activity. Tapping an option reports its position and closes the popup; the extra listener
 * interfaces forward onClick to differently named methods.
 */
package com.cynorio.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.IMEUtil;

import java.util.List;

public class CihiButtomPopWindow extends PopupWindow {
    private Context mContext;
    private TextView tip;
    private TextView cancel;
    private RecyclerView recycleview;
    private RecycleViewAdapter adapter;

    private List<String> items ;
    private String tipContent;
    private OnItemClickListener listener;

    /**
     * init runs from here, so the fields it reads are assigned first; items must be non-null
     * because the adapter reads its size.
     */
    public CihiButtomPopWindow(Context mContext, String tipContent, List<String> items, OnItemClickListener listener) {
        super(mContext);
        this.mContext = mContext;
        this.tipContent = tipContent;
        this.items = items;
        this.listener = listener;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout params are ignored and setWidth and
        // setHeight below decide the size.
        final View view = inflater.inflate(R.layout.layout_bottom_pw, null);
        setContentView(view);
        tip = view.findViewById(R.id.tip);
        cancel = view.findViewById(R.id.cancel);
        recycleview = view.findViewById(R.id.recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
       adapter = new RecycleViewAdapter(items,listener);
        recycleview.setAdapter(adapter);
        if (!TextUtils.isEmpty(tipContent)) {
            tip.setText(tipContent);
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(v -> dismiss());

        // Being focusable and outside-touchable with a background set lets a touch outside or the
        // back key close the popup; the transparent drawable provides that background without
        // drawing anything.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.anim_menu_bottombar);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Undoes showBottom's dimming on every close path: cancel, item tap, outside touch or
        // back.
        setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
            lp.alpha = 1.0f;
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ((Activity) mContext).getWindow().setAttributes(lp);
        });
    }
    public void showBottom(View view) {
        IMEUtil.closeIME(mContext);
        //设置背景灰度
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        // 0.4 makes the whole Activity window 40% opaque behind the sheet; the dismiss listener
        // puts it back to 1.0.
        lp.alpha = 0.4f;
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) mContext).getWindow().setAttributes(lp);
        // The anchor view only supplies the window token; the sheet sits at the bottom, raised by
        // the y offset from DisplayUtil.
        showAtLocation(view, Gravity.BOTTOM, 0, DisplayUtil.getNavigationBarHeightIfRoom(mContext));
    }

    /**
     * Being an inner class, its row click handler's dismiss() call closes the enclosing popup.
     */
    public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {
        private List<String> list;
        private OnItemClickListener listener;

        public RecycleViewAdapter(List<String> list,OnItemClickListener listener) {
            this.list = list;
            this.listener = listener;
        }

        @Override
        public RecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_pop, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.item.setText(list.get(position));
            // Hides the divider on the last row only, e.g. with 3 items only at position 2; the
            // else branch matters because a recycled holder may still carry GONE.
            if (position == list.size()-1) {
                holder.divice.setVisibility(View.GONE);
            } else {
                holder.divice.setVisibility(View.VISIBLE);
            }
            // Reports the position captured at bind time and then closes the popup; listener must
            // be non-null.
            holder.item.setOnClickListener(v -> {
                listener.onClick(position);
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView item;
            View divice;

            ViewHolder(View itemView) {
                super(itemView);
                item = itemView.findViewById(R.id.item);
                divice = itemView.findViewById(R.id.divice);
            }
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * 以下监听按调用方使用的名字转发到 onClick。
     */
    public interface OnPopViewItemClickListener extends OnItemClickListener {
        void itemClick(int index);

        /**
         * Implementers write only itemClick, and the adapter's onClick call lands there with the
         * same zero-based position; the three interfaces below forward the same way.
         */
        default void onClick(int position) {
            itemClick(position);
        }
    }

    public interface OnMenuItemSelect extends OnItemClickListener {
        void onMenuItemSelect(int selId);

        default void onClick(int position) {
            onMenuItemSelect(position);
        }
    }

    public interface CihiButtomListener extends OnItemClickListener {
        void clicked(int position);

        default void onClick(int position) {
            clicked(position);
        }
    }

    public interface OnItemSelectedListener extends OnItemClickListener {
        void onItemSelected(int which);

        default void onClick(int position) {
            onItemSelected(position);
        }
    }
}
