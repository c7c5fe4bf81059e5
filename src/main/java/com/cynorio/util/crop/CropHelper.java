/*
 * Drives a pick-or-capture-then-crop flow. The caller starts the gallery or camera with
 * REQUEST_ALBUM or REQUEST_CAMERA and forwards every activity result to handleResult. For those
 * codes, handleResult launches the system crop activity with an intent built from the handler's
 * CropParams, under a private crop request code. When that crop result comes back through
 * handleResult, the output file is reported to the handler, or an error is. buildUri supplies a
 * fresh cache-file Uri that can serve as the crop output.
 */
package com.cynorio.util.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cynorio.version.VersionControl;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.UUID;

public class CropHelper {

    public static final String TAG = "Brenwick";
    public static final int REQUEST_ALBUM = 125;
    /**
     * The crop request codes are private: they are only issued by handleResult itself and come
     * back through it.
     */
    private static final int REQUEST_ALBUM_CROP = 126;
    public static final int REQUEST_CAMERA = 128;
    private static final int REQUEST_CAMERA_CROP = 127;

    public interface CropHandler {
        void onPhotoCropped(Uri uri);

        Activity getContext();

        CropParams getCropParams();
    }

    public static abstract class CropHandlerAdapter implements CropHandler {

        @Override
        public CropParams getCropParams() {
            return new CropParams(getContext());
        }

        public void onCropFailed(String message) {

        }

        public void onCropCancel() {

        }
    }


    /**
     * Result codes other than RESULT_OK and RESULT_CANCELED fall through with no callback. Unknown
     * request codes with RESULT_OK are also ignored.
     */
    public static void handleResult(int requestCode, int resultCode, Intent data, CropHandlerAdapter cropHandler) {


        // Both values are fetched once per call, and that single CropParams instance is the one
        // mutated and used to build the intent.
        Activity context = cropHandler.getContext();
        CropParams cropParams = cropHandler.getCropParams();
        if (context == null) {
            // These null checks run before the result code is looked at, so even a cancelled
            // result throws if the handler has no context or params.
            throw new NullPointerException("CropHandler的context不能额为Null");
        }
        if (cropParams == null) {
            throw new NullPointerException("CropHandler的cropParams不能额为Null");
        }
        if (resultCode == Activity.RESULT_CANCELED)
            cropHandler.onCropCancel();
        else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ALBUM: {
                    if (data == null) {
                        cropHandler.onCropFailed("系统错误");
                        return;
                    }
                    Uri uri = data.getData();
                    if (uri == null) {
                        cropHandler.onCropFailed("系统错误");
                        return;
                    }
                    // The picked image becomes the crop input. The crop result then returns here
                    // as REQUEST_ALBUM_CROP.
                    cropParams.inputUri = uri;
                    context.startActivityForResult(buildCropIntent(cropParams), REQUEST_ALBUM_CROP);
                    break;
                }
                case REQUEST_ALBUM_CROP:
                case REQUEST_CAMERA_CROP: {

                    // Success is judged by the output file having content, not by what the crop
                    // activity returned.
                    if (isPhotoReallyCropped(cropParams.outputUri)) {
                        Log.d(TAG, "图片已被剪切");
                        cropHandler.onPhotoCropped(cropParams.outputUri);
                    } else {
                        // Fall back to copying the returned image into the output location
                        if (data == null || data.getData() == null || !CropFileUtils.copyFile(CropFileUtils.getSmartFilePath(context, data.getData()), cropParams.outputUri.getPath())) {
                            // Failure is reported if no data Uri came back or the copy to
                            // outputUri's path did not succeed.
                            cropHandler.onCropFailed("未知错误");
                        } else {
                            cropHandler.onPhotoCropped(cropParams.outputUri);
                        }
                    }
                    break;
                }
                case REQUEST_CAMERA:{
                    // No Uri is taken from the result here, so cropParams.inputUri must already
                    // point at the captured image when this case runs.
                    context.startActivityForResult(buildCropIntent(cropParams), REQUEST_CAMERA_CROP);
                }
            }
        }

    }

    /**
     * A missing file has length 0, so it counts as not cropped, just like an empty one.
     */
    public static boolean isPhotoReallyCropped(Uri cameraFileUri) {
        if (cameraFileUri == null) {
            return false;
        }
        File file = new File(cameraFileUri.getPath());
        if (file.length() > 0) {
            return true;
        } else
            return false;
    }

    private static Intent buildCropIntent(CropParams cropParams) {
        return buildCropIntent("com.android.camera.action.CROP", cropParams);
    }

    /**
     * Every CropParams field is copied into the matching crop extra. The output Uri is added as
     * the "output" extra, which is where a successful crop writes its result.
     */
    public static Intent buildCropIntent(String action, CropParams cropParams) {
        Intent intent = new Intent(action).setDataAndType(cropParams.inputUri, cropParams.type).putExtra("crop", cropParams.crop).putExtra("scale", cropParams
                .scale).putExtra("aspectX", cropParams.aspectX).putExtra("aspectY", cropParams.aspectY).putExtra("outputX", cropParams.outputX).putExtra("outputY",
                cropParams.outputY).putExtra("return-data", cropParams.returnData).putExtra("outputFormat", cropParams.outputFormat).putExtra("noFaceDetection",
                cropParams.noFaceDetection).putExtra("scaleUpIfNeeded", cropParams.scaleUpIfNeeded);
        intent.putExtra("output", cropParams.outputUri);
        return intent;
    }

    /**
     * Each call names a new randomly named .jpg in the cache directory; the file itself is not
     * created here.
     */
    public static Uri buildUri(Context context) {


        File mediaStorage = StorageUtils.getCacheDirectory(context);

        File f = new File(mediaStorage, UUID.randomUUID().toString() + ".jpg");
        Uri saveUri = VersionControl.getInstance().getUriFromFile(f, false);


        return saveUri;
    }

}
