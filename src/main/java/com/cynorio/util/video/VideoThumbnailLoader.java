/*
 * Shows a video's first frame in a view, decoding it off the main thread and caching the bitmap
 * under the video path. Each display call runs a new AsyncTask: it checks the cache in the
 * background, decodes and stores on a miss, then sets the result on the view on the main thread.
 */
package com.cynorio.util.video;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cynorio.common.mediachooser.ThumbnailCache;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.common.utils.BitmapUtil;

public class VideoThumbnailLoader {

	private static VideoThumbnailLoader ins;

	/**
	 * Creates the instance on first use, with a second check under the lock.
	 */
	public static VideoThumbnailLoader getIns() {
		if (ins == null) {
			synchronized (VideoThumbnailLoader.class) {
				if (ins == null) {
					ins = new VideoThumbnailLoader();
				}
			}
		}
		return ins;
	}


	public void display(String path,View iv) {
        new ThumbnailLoadTask(path,iv).execute();
	}

	private class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private View iv;

        public ThumbnailLoadTask(String url,View iv){
            this.url = url;
            this.iv = iv;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(url)) {
                bitmap = ThumbnailCache.get(url);
                // A recycled cached bitmap counts as a miss and is decoded again.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapUtil.getFirstFrame(url);
                    // Only successful decodes are cached, so a failed path is tried again on its
                    // next display.
                    if (bitmap != null) {
                        ThumbnailCache.put(url, bitmap);
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // SimpleDraweeView is tested before ImageView. A null result, including from an empty
            // path, is still set and clears the image, and other view types are left unchanged.
            if (iv instanceof SimpleDraweeView){
                ((SimpleDraweeView)iv).setImageBitmap(bitmap);
            }else if (iv instanceof ImageView){
                ((ImageView)iv).setImageBitmap(bitmap);
            }
        }
    }
}
