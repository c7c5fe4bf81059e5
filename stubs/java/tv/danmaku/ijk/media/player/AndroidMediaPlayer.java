/*
 * Stand-in for ijkplayer's AndroidMediaPlayer: a thin wrapper of android.media.MediaPlayer (under
 * Robolectric: ShadowMediaPlayer) that hands its events to the ijkplayer-style listeners. A data
 * source the platform player refuses is reported as an IOException; prepareAsync() without a usable
 * source reports onError (posted to the main looper).
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

public class AndroidMediaPlayer implements IMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private boolean hasDataSource;
    private OnErrorListener onErrorListener;

    public AndroidMediaPlayer() {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return notifyError(what, extra);
            }
        });
    }

    /**
     * Unlike ijkplayer, whose setDataSource lets the platform player's IllegalArgumentException,
     * IllegalStateException and SecurityException pass through, this stub turns each of them into
     * an IOException.
     */
    public void setDataSource(Context context, Uri uri) throws IOException {
        try {
            player.setDataSource(context, uri);
            hasDataSource = true;
        } catch (IllegalArgumentException e) {
            throw new IOException("cannot open " + uri, e);
        } catch (IllegalStateException e) {
            throw new IOException("cannot open " + uri, e);
        } catch (SecurityException e) {
            throw new IOException("cannot open " + uri, e);
        }
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * Unlike ijkplayer's prepareAsync, which passes the call straight to the platform player and
     * so throws IllegalStateException when no source is set, this stub reports that case, and a
     * refused prepare, as onError with MEDIA_ERROR_UNKNOWN posted to the main looper.
     */
    public void prepareAsync() {
        if (hasDataSource) {
            try {
                player.prepareAsync();
                return;
            } catch (IllegalStateException e) {
                // reported below
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        });
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
        hasDataSource = false;
    }

    public void release() {
        player.release();
        hasDataSource = false;
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(AndroidMediaPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(AndroidMediaPlayer.this);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(AndroidMediaPlayer.this, percent);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(AndroidMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    private boolean notifyError(int what, int extra) {
        return onErrorListener != null && onErrorListener.onError(this, what, extra);
    }
}
