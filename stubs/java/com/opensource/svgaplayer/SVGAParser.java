/*
 * Stand-in for the SVGA player's parser: it does not decode the animation. It reads the stream
 * (and closes it); a readable, non-empty stream completes with an (empty) SVGAVideoEntity, anything
 * else calls onError. The answer is posted to the main looper, once.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void parse(InputStream inputStream, String cacheKey, final ParseCompletion callback) {
        long size = 0;
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                size += read;
            }
        } catch (IOException e) {
            size = 0;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // nothing left to do with it
            }
        }
        final boolean ok = size > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onComplete(new SVGAVideoEntity());
                } else {
                    callback.onError();
                }
            }
        });
    }
}
