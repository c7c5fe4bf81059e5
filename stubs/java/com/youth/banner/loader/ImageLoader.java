/*
 * Stand-in for the banner library's com.youth.banner.loader.ImageLoader: an ImageLoaderInterface whose
 * pages are plain ImageViews; subclasses (the app's GlideImageLoader) implement displayImage.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }
}
