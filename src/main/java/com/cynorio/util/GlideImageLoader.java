/*
 * Image loader for the Banner: it turns each page's path object into a string and loads it with
 * Glide, center-cropped, into the page's ImageView.
 */
package com.cynorio.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图(Banner)的图片加载：用Glide把网址(或本地路径)的图片显示到每一页
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // A null path leaves the page's view unchanged.
        if (path == null) {
            return;
        }
        // The application context ties the load to the app, not to an activity. SOURCE caches the
        // downloaded original on disk.
        Glide.with(context.getApplicationContext())
                .load(String.valueOf(path))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }
}
