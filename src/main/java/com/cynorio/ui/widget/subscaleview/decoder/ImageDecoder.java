package com.cynorio.ui.widget.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Whole-image counterpart of ImageRegionDecoder; any failure surfaces as a thrown exception.
 */
public interface ImageDecoder {
    /**
     * Decodes the whole image at the given uri into a bitmap.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;
}
