/*
 * Binds each ImageFolderBean to a folder row that shows its name, its picture count and a cover
 * taken from its path. Paths ending in .mp4 or .MP4 are loaded through Glide and other paths
 * through ImageLoader. An empty path clears the image, so a recycled row shows no stale cover. Row
 * taps are forwarded to the base adapter's listener with the holder's current adapter position.
 */
package com.cynorio.util.imageselect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.cynorio.R;
import com.cynorio.imgchooser.ImageLoader;

import java.util.List;

public class ImageFolderAdapter extends BaseRecyclerAdapter<ImageFolderBean, RecyclerView.ViewHolder> {


    public ImageFolderAdapter(Context mContext, List<ImageFolderBean> list) {
        super(mContext, list);
        displayListener = new AnimateFirstDisplayListener();
    }

    @Override
    public PhotoFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.photo_folder_item, parent, false);
        PhotoFolderViewHolder viewHolder = new PhotoFolderViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PhotoFolderViewHolder viewHolder = (PhotoFolderViewHolder) holder;
        final ImageFolderBean item = list.get(position);
        viewHolder.fileNameTv.setText(item.fileName);
        // The photo_num string resource is used as a format pattern and filled with pisNum.
        viewHolder.fileNumsTv.setText(String.format(mContext.getResources().getString(R.string.photo_num), item.pisNum));
        if (!TextUtils.isEmpty(item.path)) {
            // Only these two exact suffixes count as video, so a mixed-case name such as .Mp4 goes
            // to ImageLoader.
            if (item.path.endsWith(".mp4")||item.path.endsWith(".MP4")){
                Glide.with(mContext).load(item.path).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().centerCrop().into(new GlideDrawableImageViewTarget(viewHolder.imageIv));
            }else {
                // Both adapters request the loader with the same arguments, 3 and LIFO.
                ImageLoader mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
                mImageLoader.loadImage(item.path, viewHolder.imageIv);
            }
        } else {
            // Glide keeps its request in the view's tag and ImageLoader its path; Glide.clear
            // throws on a path tag, and a null tag drops a pending ImageLoader cover.
            if (viewHolder.imageIv.getTag() instanceof Request) {
                Glide.clear(viewHolder.imageIv);
            }
            viewHolder.imageIv.setTag(null);
            // Clearing the drawable keeps a recycled holder from showing the previous folder's
            // cover.
            viewHolder.imageIv.setImageDrawable(null);
        }

        // With no listener set, rows get no click handler at all. A listener set later applies
        // only to rows bound after that.
        if (null != mOnClickListener) {
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // still matches the row after items shift.
                    mOnClickListener.onItemClick(v, viewHolder.getAdapterPosition());
                }
            });
        }
    }


    /**
     * Looks up the four row views from photo_folder_item once, so binding does not repeat
     * findViewById.
     */
    protected class PhotoFolderViewHolder extends RecyclerView.ViewHolder {
        public TextView fileNameTv;
        public RelativeLayout layout;
        public ImageView imageIv;
        public TextView fileNumsTv;

        public PhotoFolderViewHolder(View itemView) {
            super(itemView);
            fileNameTv = (TextView) itemView.findViewById(R.id.tv_file_name);
            fileNumsTv = (TextView) itemView.findViewById(R.id.tv_pic_nums);
            imageIv = (ImageView) itemView.findViewById(R.id.iv_icon);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
        }
    }

}
