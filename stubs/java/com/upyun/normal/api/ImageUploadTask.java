/*
 * Stand-in for the UPYUN SDK's ImageUploadTask (com.upyun.normal.api.ImageUploadTask): an AsyncTask run as
 * execute(source, userName, kind), where kind "uri" means source is a Uri string and anything else a file
 * path. The image bytes are really stored in the backend stand-in's file store under
 * "develop/<userName>/<uuid>.jpg"; progress goes to transferred(percent), the URL that loads the stored
 * bytes to onUploadComplete(url), a failure to onUploadFailed().
 */
package com.upyun.normal.api;

import android.net.Uri;
import android.os.AsyncTask;

import com.upyun.FileStore;

import java.io.File;
import java.util.UUID;

public class ImageUploadTask extends AsyncTask<String, Integer, String> {

    public interface OnImageUploadListener {
        void transferred(int percent);

        void onUploadComplete(String url);

        void onUploadFailed();
    }

    private OnImageUploadListener listener;

    public ImageUploadTask() {
    }

    public void setOnUploadListener(OnImageUploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Uri uri = "uri".equals(params[2]) ? Uri.parse(params[0]) : Uri.fromFile(new File(params[0]));
            String remote = FileStore.join("develop/" + params[1], UUID.randomUUID().toString() + ".jpg");
            String path = FileStore.put(remote, ImageUploader.read(null, uri), 30000, new FileStore.Progress() {
                @Override
                public void onProgress(long written, long total) {
                    publishProgress((int) (written * 100 / total));
                }
            });
            return FileStore.url(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.transferred(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String url) {
        if (listener == null) {
            return;
        }
        if (url != null) {
            listener.onUploadComplete(url);
        } else {
            listener.onUploadFailed();
        }
    }
}
