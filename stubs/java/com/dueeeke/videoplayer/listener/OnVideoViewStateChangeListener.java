/*
 * Stand-in for the dueeeke video player: told of player (screen mode) and play state changes.
 */
package com.dueeeke.videoplayer.listener;

public interface OnVideoViewStateChangeListener {
    void onPlayerStateChanged(int playerState);

    void onPlayStateChanged(int playState);
}
