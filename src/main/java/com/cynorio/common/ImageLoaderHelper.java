/*
 * Shows an image from a URL in either kind of image view: a SimpleDraweeView goes through Fresco,
 * any other ImageView through Universal Image Loader, and other views are ignored. A defaultImage
 * of 0 means no placeholder.
 */
package com.cynorio.common;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载
 */

public class ImageLoaderHelper {
    private ImageLoaderHelper() {

    }

    /**
     * 显示图片,会根据使用的控件自动适配(ImageView,SimpleDraweeView)
     *
     * @param url,if null is path default
     * @param newImageView
     * @param defaultImage
     */
    public static void displayImage(String url, View newImageView, int defaultImage) {
        // SimpleDraweeView is an ImageView subclass, so it must be tested first or it would take
        // the Universal Image Loader path.
        if (newImageView instanceof SimpleDraweeView) {
            displayDraweeView(url, (SimpleDraweeView) newImageView, defaultImage);
        } else if (newImageView instanceof ImageView) {
            displayImageView(url, (ImageView) newImageView, defaultImage);
        }
    }

    public static void displayImage(String uri, View newImageView) {
        displayImage(uri, newImageView, 0);
    }

    private static void displayImageView(String url, ImageView newImageView, int defaultImage) {
        // Caches in memory and on disk, and decodes as RGB_565: two bytes per pixel with no alpha,
        // half the size of ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (defaultImage != 0) {
            builder.showImageOnLoading(defaultImage);
        }
        ImageLoader.getInstance().displayImage(url, newImageView, builder.build());
    }

    private static void displayDraweeView(String url, SimpleDraweeView newImageView, int defaultImage) {
        if (defaultImage != 0) {
            // If reading the current hierarchy throws or yields null, a fresh one is built so the
            // placeholder can still be set.
            GenericDraweeHierarchy hierarchy = null;
            try {
                hierarchy = newImageView.getHierarchy();
            } catch (Exception e) {
            }
            if (hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(newImageView.getResources()).build();
            }
            hierarchy.setPlaceholderImage(newImageView.getResources().getDrawable(defaultImage));
            newImageView.setHierarchy(hierarchy);
        }
        if(url != null){
            // The old controller is passed so Fresco can reuse it when the view is rebound.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(url))
                    .setAutoPlayAnimations(true)
                    .setOldController(newImageView.getController())
                    .build();
            newImageView.setController(controller);
        }else{
            //res://包名/资源id
            newImageView.setImageURI(Uri.parse("res://" + newImageView.getContext().getPackageName() + "/" + defaultImage));
        }

    }
}
