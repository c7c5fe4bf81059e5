/*
 * Shows a grid of chosen appeal images read from the shared static list ChoosedBitmap.filePaths,
 * followed by an add tile while fewer than six are chosen. Tapping the add tile or a delete button
 * does not change the views directly. Instead it sends message 529 or 545 to the handler given at
 * construction, and the handler's owner reacts to it. Tapping an image opens ImagePagerActivity
 * over all chosen paths. The adapter keeps no list of its own, so a change to filePaths shows only
 * after the adapter is rebound.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.album.ChoosedBitmap;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.common.transformimageview.Transformer;
import com.cynorio.entity.ImageDetailParams;
import com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.ImageUtil;

public class SelectAppealImgAdapter
        extends RecyclerView.Adapter<SelectAppealImgAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private Intent imageIntent;
    private Handler handler;

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView deleteView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.chooseimageitem);
            deleteView = (ImageView) itemView.findViewById(R.id.deleteimageitem);
        }
    }

    public SelectAppealImgAdapter(Context context, Handler handler) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_show_choose_image, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A position equal to the path count is the trailing add tile, which exists only while
        // fewer than six images are chosen. Its delete button is made INVISIBLE rather than GONE,
        // so the tile keeps its layout.
        if (position == ChoosedBitmap.filePaths.size()) {
            holder.imageView.setImageResource(R.drawable.ic_pick_image_normal);
            holder.deleteView.setVisibility(View.INVISIBLE);
        } else {
            holder.imageView.setImageBitmap(
                    ImageUtil.getBitmapFromFile(ChoosedBitmap.filePaths.get(position)));
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        // Listeners are rebuilt on every bind so that each captures the current position.
        holder.imageView.setOnClickListener(new ImageClickListener(position));
        holder.deleteView.setOnClickListener(new DelImageClickListener(position));
    }

    private class ImageClickListener implements View.OnClickListener {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }


        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(@NonNull View v) {
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            // Both count and position are checked, so with six images every tile, position 5
            // included, opens the viewer instead of asking for more.
            if (ChoosedBitmap.filePaths.size() < 6
                    && position == ChoosedBitmap.filePaths.size()) {
                // 点击添加按钮，通知选择图片
                handler.sendEmptyMessage(529);
            } else {
                Transformer.SizeF sizeF = TransformUtil.getSizeF(v, true);
                imageIntent =
                        ImagePagerActivity.createIntent(context, new ImageDetailParams()
                                .setUrl(ChoosedBitmap.filePaths.get(position))
                                .setImageFromType("0")
                                .setImageIndex(position)
                                .setSizeF(sizeF)
                                .setUrls(ChoosedBitmap.filePaths));
                // NEW_TASK is added to the intent, and overridePendingTransition(0, 0) turns off
                // the default activity transition animation.
                imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Activity) context).startActivity(imageIntent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Adds one slot for the add tile unless exactly six paths are chosen. For example, 3 paths
        // give 4 items with the add tile at position 3, while 6 paths give 6 items and no add
        // tile.
        return (ChoosedBitmap.filePaths.size() != 6) ? ChoosedBitmap.filePaths.size() + 1
                : ChoosedBitmap.filePaths.size();
    }

    private class DelImageClickListener implements View.OnClickListener {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }


        public DelImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(@NonNull View v) {
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }

            // Removes the path at the position captured at bind time; the message then lets the
            // owner rebind so positions match the shortened list.
            if (ChoosedBitmap.filePaths.size() > 0) {
                ChoosedBitmap.filePaths.remove(position);
                // 通知刷新列表
                handler.sendEmptyMessage(545);
            }
        }

    }
}
