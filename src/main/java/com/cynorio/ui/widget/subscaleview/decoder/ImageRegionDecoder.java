/*
 * Decodes parts of an image: init opens the uri and returns a Point, then decodeRegion returns a
 * bitmap of one rectangle at a sample size.
 */
package com.cynorio.ui.widget.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ImageRegionDecoder {

    Point init(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();
}
