/*
 * A static, process-wide store of video thumbnails keyed by file path, shared by every VideoAsync
 * task.
 */
package com.cynorio.common.mediachooser;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 视频缩略图的内存缓存(按文件路径)，最多占可用内存的1/8
 */
public class ThumbnailCache {

    /**
     * The budget and sizeOf are both in bytes. With a 256 MB heap limit, the cache holds up to 32
     * MB of bitmaps before evicting the least recently used.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static Bitmap get(String path) {
        return path == null ? null : CACHE.get(path);
    }

    public static void put(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            CACHE.put(path, bitmap);
        }
    }
}
