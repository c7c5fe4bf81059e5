/*
 * Stand-in for the banner library's com.youth.banner.loader.ImageLoaderInterface: how a Banner makes the
 * view of a page and shows an image in it (the app supplies the loading, e.g. through Glide).
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
