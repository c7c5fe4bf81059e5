/*
 * Shows each SiboItem's avatar in a looping row and sizes every item so four fit across the
 * screen.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.view.sibohome.RLoopRecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;

public class SiBoTopAdapter extends RLoopRecyclerView.LoopAdapter<SiboItem, SiBoTopAdapter.SiBoTopViewHolder> {
    Context context;

    public SiBoTopAdapter(Context context) {
        this.context = context;
    }

    @Override
    public SiBoTopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sibotop_item_layout, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Screen width minus 56dp and 45dp of fixed space, split four ways; at density 3 on a
        // 1080-pixel screen that is (1080 - 168 - 135) / 4 = 194 pixels, with integer division
        // dropping any remainder.
        int width = (DisplayUtil.getWidth() - DisplayUtil.dip2px(56) - DisplayUtil.dip2px(45)) / 4;
        params.width = width;
        return new SiBoTopViewHolder(view);
    }

    @Override
    public void onBindLoopViewHolder(SiBoTopViewHolder holder, int position) {
        ImageLoaderHelper.displayImage(getDatas().get(position).getInithead(), holder.avatar);
    }

    /**
     * Holds the avatar view, looked up once per created item.
     */
    class SiBoTopViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;

        SiBoTopViewHolder(View view) {
            super(view);
            avatar = (SimpleDraweeView) view.findViewById(R.id.top_img);
        }
    }
}
