package com.cynorio.ui.activity.chat.video;

import android.view.View;

import com.bumptech.glide.request.target.Target;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

/**
 * 下载视频时在圆形进度条上显示进度，下载完交给VideoLoadTarget播放，进度条隐藏
 */
public class VideoProgressTarget<T, Z> extends ProgressTarget<T, Z> {

    private final CircularProgressBar progressBar;

    @SuppressWarnings("unchecked")
    public VideoProgressTarget(VideoLoadTarget target, CircularProgressBar progressBar) {
        super((Target<Z>) (Target<?>) target);
        this.progressBar = progressBar;
    }

    @Override
    protected void onConnecting() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
    }

    @Override
    protected void onDownloading(long bytesRead, long expectedLength) {
        if (progressBar != null && expectedLength > 0) {
            progressBar.setProgress(100f * bytesRead / expectedLength);
        }
    }

    @Override
    protected void onDownloaded() {
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
    }

    @Override
    protected void onDelivered() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
