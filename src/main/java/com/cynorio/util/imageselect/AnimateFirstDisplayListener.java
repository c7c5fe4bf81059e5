/*
 * Fades in an image view the first time a given URI finishes loading. Each URI is remembered in a
 * synchronized list, so later loads of the same URI, for example when a row is rebound, show
 * without the fade. The list only grows until clearDisplayedImages empties it.
 */
package com.cynorio.util.imageselect;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            // A null bitmap skips this check, so a failed load never marks the URI as shown.
            boolean firstDisplay = !displayedImages.contains(imageUri);
            if (firstDisplay) {
                com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);

                displayedImages.add(imageUri);
            }
        }
    }
    public void clearDisplayedImages() {
        displayedImages.clear();
    }
}
