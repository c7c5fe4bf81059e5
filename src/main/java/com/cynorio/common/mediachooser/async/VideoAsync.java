/*
 * Loads a video thumbnail off the main thread, checking the shared ThumbnailCache before decoding
 * the file. It then sets the result on an ImageView that list rows may recycle, but only if the
 * view still belongs to the same path.
 */
package com.cynorio.common.mediachooser.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.cynorio.common.mediachooser.MediaObject;
import com.cynorio.common.mediachooser.ThumbnailCache;

/**
 * 在后台取视频的缩略图显示到ImageView；ImageView已被复用给别的视频时不再设置
 */
public class VideoAsync extends AsyncTask<Void, Void, Bitmap> {

    private final MediaObject mediaObject;
    private final ImageView imageView;

    public VideoAsync(Context context, MediaObject mediaObject, ImageView imageView) {
        this.mediaObject = mediaObject;
        this.imageView = imageView;
        // Tagging the view with this path claims it. A later task for the same view overwrites the
        // tag, so this task's result is dropped in onPostExecute.
        imageView.setTag(mediaObject.path);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = ThumbnailCache.get(mediaObject.path);
        if (bitmap == null && mediaObject.path != null) {
            // A decode failure gives null, which put ignores, so the next bind for that path tries
            // decoding again.
            bitmap = ThumbnailUtils.createVideoThumbnail(mediaObject.path, MediaStore.Video.Thumbnails.MINI_KIND);
            ThumbnailCache.put(mediaObject.path, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && mediaObject.path != null && mediaObject.path.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
