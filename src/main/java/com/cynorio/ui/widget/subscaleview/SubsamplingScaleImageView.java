/*
 * Shows a bitmap in a DragImageView and reports two events to an optional listener: a finished
 * image load and a single tap. Images come either straight from an ImageSource or from a URI
 * fetched by Universal Image Loader, whose completion callback feeds the same setImage path, so
 * both sources reach onImageLoaded the same way.
 */
package com.cynorio.ui.widget.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.cynorio.ui.widget.DragImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 查看大图：可缩放拖动(同DragImageView)；图片来自Bitmap或网址，加载完成回调onImageLoaded，
 * 单击回调onExit
 */
public class SubsamplingScaleImageView extends DragImageView {

    private OnImageEventListener onImageEventListener;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.onImageEventListener = listener;
    }

    public void setImage(ImageSource imageSource) {
        setImageBitmap(imageSource.getBitmap());
        // onImageLoaded fires synchronously right after the bitmap is set, on whatever thread
        // called setImage.
        if (onImageEventListener != null) {
            onImageEventListener.onImageLoaded();
        }
    }

    /** 从网址加载 */
    public void setImageUri(String uri) {
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completed load without a bitmap is dropped, so no onImageLoaded follows;
                // failure and cancel use SimpleImageLoadingListener's empty callbacks.
                if (loadedImage != null) {
                    setImage(ImageSource.bitmap(loadedImage));
                }
            }
        });
    }

    @Override
    protected void onSingleTap() {
        // The base tap handling runs first, then the listener is told to exit.
        super.onSingleTap();
        if (onImageEventListener != null) {
            onImageEventListener.onExit();
        }
    }

    public interface OnImageEventListener {
        void onImageLoaded();

        void onExit();
    }

    /** 各回调的空实现，按需覆盖 */
    public static class DefaultOnImageEventListener implements OnImageEventListener {
        @Override
        public void onImageLoaded() {
        }

        @Override
        public void onExit() {
        }
    }
}
