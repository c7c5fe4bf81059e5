/*
 * Helpers for the transform view. The first measures a view's place on screen as a SizeF that can
 * serve as a start rectangle. The other two fetch a decoded Bitmap from Fresco, either through the
 * image pipeline by URI or straight from the bitmap memory cache by key. Both fetch methods return
 * null when there is no result or the image is not a static bitmap. They print and swallow any
 * exception, and close what they opened in finally.
 */
package com.cynorio.common.transformimageview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class TransformUtil {

    /**
     * region 获取View在屏幕上的位置和大小
     *
     * @param view                          目标控件
     * @param isFullScreenExceptionStateBar 是否减去Content区域到屏幕上边界的距离
     */
    public static Transformer.SizeF getSizeF(View view, boolean isFullScreenExceptionStateBar) {
        int[] rectOfView = new int[2];
        // 依据屏幕获取view的位置
        view.getLocationOnScreen(rectOfView);
        Transformer.SizeF sizeF = new Transformer.SizeF();
        sizeF.left = rectOfView[0];
        sizeF.top = rectOfView[1];
        sizeF.width = view.getWidth();
        sizeF.height = view.getHeight();
        // Needs the view's context to be an Activity. Example: a view at screen y 300 with content
        // starting at y 75 gets top 225.
        if (isFullScreenExceptionStateBar) {
            Activity activity = (Activity) view.getContext();
            View contentView = activity.getWindow().findViewById(android.R.id.content);
            int[] rectOfContentView = new int[2];
            contentView.getLocationOnScreen(rectOfContentView);
            sizeF.top -= rectOfContentView[1];
        }
        return sizeF;
    }
    // endregion

    public static Bitmap getBitmapFromFrescoCache(Context context, Uri uri) {
        Bitmap bitmap = null;
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, context.getApplicationContext());
        CloseableReference<CloseableImage> imageReference = null;
        try {
            // DataSource.getResult does not wait, so an image that is not yet available gives null
            // here.
            imageReference = dataSource.getResult();
            if (imageReference != null) {
                CloseableImage image = imageReference.get();
                // Animated or other image kinds are skipped, leaving null.
                if (image != null && image instanceof CloseableStaticBitmap) {
                    bitmap = ((CloseableStaticBitmap) image).getUnderlyingBitmap();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both close calls run even when an exception was caught.
            dataSource.close();
            CloseableReference.closeSafely(imageReference);
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromFrescoCacheKey(String key) {
        Bitmap bitmap = null;
        CloseableReference<CloseableImage> closeableReference = null;
        try {
            // Only reads the memory cache under a SimpleCacheKey built from the string; nothing is
            // fetched or decoded.
            closeableReference = Fresco.getImagePipelineFactory().getBitmapMemoryCache().get(new SimpleCacheKey(key));
            if (closeableReference != null) {
                CloseableImage image = closeableReference.get();
                if (image != null && image instanceof CloseableStaticBitmap) {
                    bitmap = ((CloseableStaticBitmap) image).getUnderlyingBitmap();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseableReference.closeSafely(closeableReference);
        }
        return bitmap;
    }

}
