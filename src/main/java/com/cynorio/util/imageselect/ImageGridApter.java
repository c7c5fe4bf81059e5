/*
 * Fills the picker grid with file paths and toggles each path in the shared ImageSelectUrl
 * selection when its image is tapped. Binding loads a video thumbnail through Glide or a picture
 * through ImageLoader, badges videos, and marks selected paths with a checked icon and a dark
 * overlay. The click listener enforces the selection rules: a size cap on videos, the maxCount
 * limit, at most one video, and no mix of photos and videos, judged from the first selected path.
 */
package com.cynorio.util.imageselect;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.cynorio.R;
import com.cynorio.imgchooser.ImageLoader;
import com.cynorio.util.Log;
import com.cynorio.util.ToastUtil;

import java.io.File;
import java.util.List;

public class ImageGridApter extends BaseRecyclerAdapter<String, ImageGridApter.GridViewHolder> {

    /**
     * Video size cap in bytes: 30 * 1024 * 1024 = 31,457,280.
     */
    public static  final int MAX_VIDEO_SIZE  = 30*1024*1024;

    /**
     * Limit on selected paths, taken from ImageSelectBuild.getMaxSelectNum by the grid screen.
     */
    private int maxCount;


    public ImageGridApter(Context mContext, List<String> list,int maxCount) {
        super(mContext, list);
        this.maxCount = maxCount;
        displayListener = new AnimateFirstDisplayListener();
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.select_grid_item_choose, parent, false);
        GridViewHolder viewHolder = new GridViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GridViewHolder viewHolder = (GridViewHolder) holder;
        final String path = list.get(position);
        if (path.endsWith(".mp4")||path.endsWith(".MP4")){
            Glide.with(mContext).load(path).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().centerCrop().into(new GlideDrawableImageViewTarget(viewHolder.id_item_image));
            viewHolder.id_video_tag.setImageResource(R.drawable.ic_video_normal_icon);
        }else {
            ImageLoader mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
            mImageLoader.loadImage(path,viewHolder.id_item_image);
            // Resource 0 clears the badge, because a recycled holder may have shown a video
            // before.
            viewHolder.id_video_tag.setImageResource(0);
        }

        viewHolder.id_item_image.setColorFilter(null);

        // Each bind creates a new listener for this holder and path, so a recycled cell always
        // toggles the path it currently shows.
        viewHolder.id_item_image.setOnClickListener(new SelectImageClickListener(viewHolder, path));
        // Selection state is read from the singleton on every bind, so the marks stay correct
        // after scrolling or when a folder is reopened with the same selection.
        if (ImageSelectUrl.getInstance().getSelectUrls().contains(path)) {
            viewHolder.id_item_select.setImageResource(R.drawable.chatimgselect1);
            // #77000000 is black at alpha 0x77 (119 of 255, about 47%), which darkens the selected
            // image.
            viewHolder.id_item_image.setColorFilter(Color.parseColor("#77000000"));
        } else {
            viewHolder.id_item_select.setImageResource(R.drawable.chatimgselect0);
            viewHolder.id_item_image.setColorFilter(null);
        }
    }

    class SelectImageClickListener implements View.OnClickListener {

        private GridViewHolder helper;
        private String url;
        private boolean isVideo = false;

        public SelectImageClickListener(GridViewHolder helper, String path) {
            this.helper = helper;
            this.url = path;
        }

        @Override
        public void onClick(View v) {
            // Counts are read before the toggle, so surplus is the room left before an add. For
            // example, maxCount 6 with 6 selected gives surplus 0, which blocks another add but
            // still allows a removal.
            int selecedSize = ImageSelectUrl.getInstance().getSelectUrls().size();
            int surplus = maxCount - selecedSize;
            Log.d("yyt", "最大 == " + maxCount + "选中 == " + selecedSize + ";剩余 == " + surplus);

            if (url.endsWith(".mp4")||url.endsWith(".MP4")){
                isVideo = true;
            }

            // A video over MAX_VIDEO_SIZE is refused with a toast before any change, even a
            // deselect. File.length returns 0 for a missing file, so such a path passes this
            // check.
            if (isVideo&&new File(url).length()>MAX_VIDEO_SIZE){
                ToastUtil.showToast(mContext,"视频文件过大",Toast.LENGTH_SHORT);
                return;
            }
            // Tapping an already selected path removes it. The limit and mixing checks below only
            // guard additions.
            if (ImageSelectUrl.getInstance().getSelectUrls().contains(url)) {
                ImageSelectUrl.getInstance().removeSelectUrl(url);
                helper.id_item_select.setImageResource(R.drawable.chatimgselect0);
                helper.id_item_image.setColorFilter(null);
            } else {

                if (surplus <= 0 ) {
                    Log.d("yyt", "没有更多了");
                    ToastUtil.show("最多只能选择"+maxCount+"张照片");
                    return;
                }

                // This listener adds a video only to an empty selection and never adds a photo
                // after a video, so the first entry shows whether the current selection is a
                // video.
                if (selecedSize >= 1){
                    String temp = ImageSelectUrl.getInstance().getSelectUrls().get(0);
                    boolean alreadyHaveVideo = false;
                    if (temp.endsWith(".mp4") || temp.endsWith(".MP4")){
                        alreadyHaveVideo = true;
                    }
                    // A non-empty selection always blocks a new video. The message depends on
                    // whether the selection already holds a video.
                    if (isVideo){
                        if (alreadyHaveVideo){
                            ToastUtil.show("最多只能选择一个视频");
                        }else {
                            ToastUtil.show("不能同时选择照片和视频");
                        }
                        return;
                    }else {
                        if (alreadyHaveVideo){
                            ToastUtil.show("不能同时选择照片和视频");
                            return;
                        }



                    }

                }
                // Reached only when the path is new, there is room, and no photo/video mix would
                // result. The tapped holder's views are updated directly, without rebinding.
                ImageSelectUrl.getInstance().addSelectUrl(url);
                helper.id_item_select.setImageResource(R.drawable.chatimgselect1);
                helper.id_item_image.setColorFilter(Color.parseColor("#77000000"));
            }
        }
    }

    /**
     * Holds the thumbnail, the selection mark and the video badge views of one grid cell.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView id_item_select;
        public ImageView id_item_image;
        public ImageView id_video_tag;


        public GridViewHolder(View itemView) {
            super(itemView);
            id_item_image = (ImageView) itemView.findViewById(R.id.id_item_image);
            id_item_select = (ImageView) itemView.findViewById(R.id.id_item_select);
            id_video_tag  = (ImageView)itemView.findViewById(R.id.id_video_tag);
        }
    }
}
