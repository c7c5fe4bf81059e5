/*
 * Callbacks through which VideoLoadTarget reports a cached video path and MediaPlayer events, and
 * the view it renders into.
 */
package com.cynorio.ui.activity.chat.video;

import android.media.MediaPlayer;

import com.waynell.videolist.widget.TextureVideoView;

public interface VideoLoadMvpView {

    void videoResourceReady(String url);

    void videoPrepared(MediaPlayer player);

    void videoBeginning();

    void videoStopped();

    TextureVideoView getVideoView();

    void onCompletion();
}
