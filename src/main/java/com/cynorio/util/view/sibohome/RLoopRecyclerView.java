package com.cynorio.util.view.sibohome;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环滚动的RecyclerView：配合LoopAdapter，条目无限重复(位置对数据个数取余)
 */
public class RLoopRecyclerView extends RecyclerView {

    public RLoopRecyclerView(Context context) {
        super(context);
    }

    public RLoopRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 循环的适配器：有数据时条目数为Integer.MAX_VALUE，onBindLoopViewHolder收到的是数据里的真实位置
     */
    public static abstract class LoopAdapter<T, VH extends ViewHolder> extends Adapter<VH> {

        private List<T> datas = new ArrayList<>();

        public List<T> getDatas() {
            return datas;
        }

        public void setDatas(List<T> datas) {
            this.datas = datas == null ? new ArrayList<T>() : datas;
            notifyDataSetChanged();
        }

        public abstract void onBindLoopViewHolder(VH holder, int position);

        @Override
        public void onBindViewHolder(VH holder, int position) {
            onBindLoopViewHolder(holder, position % datas.size());
        }

        @Override
        public int getItemCount() {
            return datas.isEmpty() ? 0 : Integer.MAX_VALUE;
        }
    }
}
