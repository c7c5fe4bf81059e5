/*
 * Wraps a bitmap for SubsamplingScaleImageView.setImage; the bitmap factory is the only way to
 * build one and rejects null, so getBitmap never returns null.
 */
package com.cynorio.ui.widget.subscaleview;

import android.graphics.Bitmap;

/**
 * SubsamplingScaleImageView 要显示的图片
 */
public final class ImageSource {

    private final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        return new ImageSource(bitmap);
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
