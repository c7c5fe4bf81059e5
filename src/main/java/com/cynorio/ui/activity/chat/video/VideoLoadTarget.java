/*
 * Glide target that receives the downloaded video File and passes its absolute path to a
 * VideoLoadMvpView. It also registers itself as the TextureVideoView's media player callback and
 * relays playback events to the same view. Size changes rescale the texture so the video keeps its
 * aspect ratio.
 */
package com.cynorio.ui.activity.chat.video;

import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.TextureView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;
import com.waynell.videolist.Size;
import com.waynell.videolist.widget.TextureVideoView;

import java.io.File;

/**
 * cache url of video file
 */

public class VideoLoadTarget extends ViewTarget<TextureVideoView, File> implements TextureVideoView.MediaPlayerCallback {
    private final VideoLoadMvpView mLoadMvpView;

    public VideoLoadTarget(VideoLoadMvpView videoloadMvpView) {
        super(videoloadMvpView.getVideoView());
        // One object therefore handles both the file download and the playback events.
        view.setMediaPlayerCallback(this);
        mLoadMvpView = videoloadMvpView;
    }

    @Override
    public void onResourceReady(final File resource, GlideAnimation<? super File> glideAnimation) {
        mLoadMvpView.videoResourceReady(resource.getAbsolutePath());
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // Reports SIZE_ORIGINAL for both dimensions, so Glide does not wait for the view to be
        // measured.
        cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mLoadMvpView.videoStopped();
        // Returning true marks the error as handled, and the view is told that playback stopped.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mLoadMvpView.videoPrepared(mp);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            /** there is no vidio rendering comleted callback before API17, So use this instead. **/
            mLoadMvpView.videoBeginning();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mLoadMvpView.onCompletion();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        scaleVideoSize(width, height);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // From API 17, rendering start signals the first frame. The event is consumed by returning
        // true, and other info codes return false.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            mLoadMvpView.videoBeginning();
            return true;
        }
        return false;
    }

    private void scaleVideoSize(int videoWidth, int videoHeight) {
        // Guards against dividing by zero, which would give infinite or NaN scales.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        TextureView textureView = mLoadMvpView.getVideoView();
        Size viewSize = new Size(textureView.getWidth(), textureView.getHeight());
        Size videoSize = new Size(videoWidth, videoHeight);
        Matrix matrix = new Matrix();
        // scale so the video fills the view, cropping around the center
        float scaleX = (float) viewSize.getWidth() / videoSize.getWidth();
        float scaleY = (float) viewSize.getHeight() / videoSize.getHeight();
        float maxScale = Math.max(scaleX, scaleY);
        // The TextureView stretches the frame to its bounds, so the matrix restores the aspect
        // ratio. Example: a 1080x1920 view with 1920x1080 video gives scaleX 0.5625 and scaleY
        // 1.778, so x is scaled by 3.16 and y by 1, and the sides are cropped.
        matrix.setScale(maxScale / scaleX, maxScale / scaleY, viewSize.getWidth() / 2.0F, viewSize.getHeight() / 2.0F);
        textureView.setTransform(matrix);
    }
}
