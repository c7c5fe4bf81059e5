package com.cynorio.util.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The extras of a crop request (see CropHelper.buildCropIntent). The cropped image goes to
 * outputUri, a new file in the cache directory; the default crop is a 1:1 square of 300 x 300.
 */
public class CropParams {

    public Uri inputUri;
    public Uri outputUri;
    public String type = "image/*";
    public String outputFormat = Bitmap.CompressFormat.JPEG.toString();
    public String crop = "true";
    public boolean scale = true;
    public boolean returnData = false;
    public boolean noFaceDetection = true;
    public boolean scaleUpIfNeeded = true;
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams(Context context) {
        outputUri = CropHelper.buildUri(context);
    }
}
