/*
 * Loads a bitmap from a URL on an AsyncTask background thread, then sets it into the given
 * ImageView on the UI thread.
 */
package com.cynorio.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.ImageView;

public class SetBitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private ImageView imageView;
    private String url;

    public SetBitmapAsyncTask(ImageView imageView, String url) {
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(@NonNull Void... params) {
        // Runs off the UI thread, so the fetch does not block drawing.
        return ImageUtil.getBitmapfromUrl(url, 0.0F);
    }

    @Override
    protected void onPostExecute(@NonNull Bitmap bitmap) {
        super.onPostExecute(bitmap);
        this.imageView.setImageBitmap(bitmap);
    }

}
