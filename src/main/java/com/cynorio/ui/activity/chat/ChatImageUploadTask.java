/*
 * Uploads a local chat image to UpYun on a background thread and reports the result on the main
 * thread. doInBackground builds a save key under /chat/<user name>/<date>/ with an uppercase UUID
 * .jpg name, then makes and signs a policy for the chatingimg bucket. An image with angle 0 is
 * sent as a reduced stream; any other angle is decoded, rotated and sent as a bitmap.
 * onPostExecute calls onUploadComplete with the prefixed URL, or onUploadFailed on null.
 */
package com.cynorio.ui.activity.chat;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cynorio.protocol.Api;
import com.cynorio.util.DateUtil;
import com.cynorio.util.ImageUtil;
import com.cynorio.version.VersionControl;
import com.upyun.normal.api.ImageUploadTask;
import com.upyun.normal.api.ImageUploader;
import com.upyun.normal.api.Uploader;
import com.upyun.normal.api.utils.UpYunUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * 聊天图片上传任务
 */

public class ChatImageUploadTask extends AsyncTask<String, Void, String> {
    private ImageUploadTask.OnImageUploadListener mListener;

    public void setOnUploadListener(ImageUploadTask.OnImageUploadListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = null;
        try {
            String path = File.separator + "chat" + File.separator + Api.getInstance().getUserName() + File.separator + DateUtil.getYYYYMMDDTime() + File.separator;
            String name = UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH) + ".jpg";
            String saveKey = path + name;
            String policyForImage = UpYunUtils.makePolicy(saveKey, 1800L, "chatingimg");
            String signatureForImage = UpYunUtils.signature(policyForImage + "&YOUR_UPYUN_FORM_API_SECRET");
            // Only strings[0], the local file path, is used.
            if (ImageUtil.getImageAngle(strings[0]) == 0) {
                Uri uri = VersionControl.getInstance().getUriFromFile(new File(strings[0]), false);
                InputStream stream = ImageUploader.getSmallStream(uri);
                // A null stream ends with null, which onPostExecute reports as a failure.
                if (stream == null) return null;
                url = Uploader.upload(policyForImage, signatureForImage, "chatingimg", stream, mListener);
            } else {
                Bitmap original = ImageUtil.getBitmapFromUri(VersionControl.getInstance().getUriFromFile(new File(strings[0]), false));
                Matrix matrix = new Matrix();
                int width = original.getWidth();
                int height = original.getHeight();
                matrix.setRotate(ImageUtil.getImageAngle(strings[0]));
                // Rotates the full decoded bitmap by the image angle, with filtering.
                Bitmap bitmap = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
                url = Uploader.upload(policyForImage, signatureForImage, "chatingimg", bitmap, mListener);
                bitmap.recycle();
            }
            // Only a non-empty result gets the fixed host prefix.
            if (!TextUtils.isEmpty(url)) {
                url = "https://chatingimg.example" + url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);
        // Null covers both a missing stream and any exception caught above.
        if (url != null) {
            if (mListener != null) {
                mListener.onUploadComplete(url);
            }
        } else {
            if (mListener != null) {
                mListener.onUploadFailed();
            }
        }
    }
}
