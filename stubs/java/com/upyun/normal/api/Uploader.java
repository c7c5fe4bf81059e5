/*
 * Stand-in for the UPYUN Android SDK's form uploader (com.upyun.normal.api.Uploader). The policy made by
 * UpYunUtils.makePolicy names the save-key; the bytes are really stored under it in the backend stand-in's
 * file store (com.upyun.FileStore) and the stored path ("/<save-key>") is returned.
 */
package com.upyun.normal.api;

import android.graphics.Bitmap;
import android.util.Base64;

import com.upyun.FileStore;
import com.upyun.normal.api.utils.UpYunException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Uploader {

    /** Result of ImageUploader/AudioUploadTask uploads, called on the main thread with the caller's extra. */
    public interface OnUploadListener {
        void onUploadSuccess(String path, Object extra);

        void onUploadFailed(Object extra);
    }

    /**
     * This stub never sends or checks the signature, and both overloads drop it before store; in
     * the UPYUN form API the signature goes to the server with the policy, and a request whose
     * signature does not match is refused.
     */
    public static String upload(String policy, String signature, String bucket, InputStream in,
                                ImageUploadTask.OnImageUploadListener listener) throws UpYunException {
        if (in == null) {
            throw new UpYunException("no data");
        }
        try {
            return store(policy, bucket, FileStore.readAll(in), listener);
        } catch (IOException e) {
            throw new UpYunException(e.getMessage());
        }
    }

    public static String upload(String policy, String signature, String bucket, Bitmap bitmap,
                                ImageUploadTask.OnImageUploadListener listener) throws UpYunException {
        if (bitmap == null) {
            throw new UpYunException("no data");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return store(policy, bucket, out.toByteArray(), listener);
    }

    private static String store(String policy, String bucket, byte[] data,
                                final ImageUploadTask.OnImageUploadListener listener) throws UpYunException {
        String saveKey;
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(policy, Base64.NO_WRAP), "UTF-8"));
            saveKey = json.getString("save-key");
            if (bucket != null && !bucket.equals(json.optString("bucket"))) {
                throw new UpYunException("policy is for bucket " + json.optString("bucket"));
            }
            if (json.optLong("expiration") < System.currentTimeMillis() / 1000) {
                throw new UpYunException("policy expired");
            }
        } catch (UpYunException e) {
            throw e;
        } catch (Exception e) {
            throw new UpYunException("bad policy");
        }
        try {
            return FileStore.put(saveKey, data, 30000, listener == null ? null : new FileStore.Progress() {
                @Override
                public void onProgress(long written, long total) {
                    listener.transferred((int) (written * 100 / total));
                }
            });
        } catch (IOException e) {
            throw new UpYunException(e.getMessage());
        }
    }
}
