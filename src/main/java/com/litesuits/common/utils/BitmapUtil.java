/*
 * Bitmap helpers: grabbing a video frame with MediaMetadataRetriever, PNG encoding to bytes,
 * decoding bytes and writing a JPEG file. Bad input and most failures come back as null or false
 * instead of a thrown exception.
 */
package com.litesuits.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 位图工具：视频取帧、位图与字节数组互转、保存到文件。
 */
public class BitmapUtil {

    /**
     * 视频的第一帧；失败返回 null
     */
    public static Bitmap getFirstFrame(String path) {
        return getFrame(path, 0);
    }

    /**
     * 视频在 timeMs 毫秒处的帧；失败返回 null
     */
    public static Bitmap getFrame(String path, long timeMs) {
        if (path == null || path.length() == 0) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An http or https URL uses the overload that takes request headers (here none).
            // Anything else is treated as a local file path.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            // getFrameAtTime takes microseconds, so 2500 ms becomes 2,500,000. OPTION_CLOSEST_SYNC
            // picks the nearest key frame, so the frame may lie a little off timeMs.
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Release runs on every path, including after a failed setDataSource. Its own
                // failure is ignored so it cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * PNG 编码；null 返回 null
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap byteToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 以 JPEG 保存到 file（覆盖），成功返回 true
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If mkdirs fails, the FileOutputStream constructor then throws. That is caught as an
            // IOException, and the method returns false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result is compress's own success flag. The stream is closed in finally on every
            // path, and a failed close is ignored.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
