package com.cynorio.ui.activity.chat.video;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * 包装另一个Target，并接收setModel登记的网址的下载进度(见VideoListGlideModule)。
 * 子类覆盖 onConnecting / onDownloading / onDownloaded / onDelivered 显示进度
 */
public class ProgressTarget<T, Z> implements Target<Z>, VideoListGlideModule.ProgressListener {

    private final Target<Z> target;
    private T model;

    public ProgressTarget(Target<Z> target) {
        this.target = target;
    }

    /** 设置要下载的网址，之后才能收到它的进度 */
    public void setModel(T model) {
        if (this.model != null) {
            VideoListGlideModule.forget(String.valueOf(this.model));
        }
        this.model = model;
        if (model != null) {
            VideoListGlideModule.expect(String.valueOf(model), this);
        }
    }

    @Override
    public void onProgress(long bytesRead, long expectedLength) {
        if (expectedLength > 0 && bytesRead >= expectedLength) {
            onDownloaded();
        } else {
            onDownloading(bytesRead, expectedLength);
        }
    }

    protected void onConnecting() {
    }

    /** expectedLength 不知道时为 -1 */
    protected void onDownloading(long bytesRead, long expectedLength) {
    }

    protected void onDownloaded() {
    }

    protected void onDelivered() {
    }

    private void finish() {
        if (model != null) {
            VideoListGlideModule.forget(String.valueOf(model));
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        onConnecting();
        target.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        finish();
        onDelivered();
        target.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        finish();
        onDelivered();
        target.onResourceReady(resource, glideAnimation);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        finish();
        target.onLoadCleared(placeholder);
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        target.getSize(cb);
    }

    @Override
    public void setRequest(Request request) {
        target.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return target.getRequest();
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }
}
