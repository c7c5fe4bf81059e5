/*
 * Loads local image files into ImageViews. loadImage tags the view with the path, serves a cached
 * bitmap at once, and otherwise queues a decode task and submits one worker run to the pool; each
 * run takes one queued task, from the back for LIFO or the front for FIFO, decodes a downsampled
 * bitmap, caches it and posts it to the main thread. The tag check there drops results for views
 * since bound to another path.
 */
package com.cynorio.imgchooser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载本地图片到ImageView：按控件大小缩小解码，内存缓存，后台线程池按 FIFO/LIFO 顺序处理，
 * 控件已被复用给别的图片时不再设置
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService pool;
    private final LinkedList<Runnable> tasks = new LinkedList<>();
    private final Type type;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, Type type) {
        this.type = type;
        // At least one thread, so a threadCount of zero or less still gives a working pool.
        this.pool = Executors.newFixedThreadPool(Math.max(1, threadCount));
        // The budget is an eighth of the heap limit, counted in bytes through getByteCount; for
        // example a 256 MB limit allows about 32 MB of bitmaps.
        this.cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** 只有第一次调用的参数生效 */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before any early return, so a pending load for the view's previous path
        // cannot overwrite it; a null path clears the tag the same way.
        imageView.setTag(path);
        Bitmap cached = path == null ? null : cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (path == null) {
            return;
        }
        // Before layout the view reports 0, so 200 px is used as the target size instead.
        final int width = imageView.getWidth() > 0 ? imageView.getWidth() : 200;
        final int height = imageView.getHeight() > 0 ? imageView.getHeight() : 200;
        synchronized (tasks) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decode(path, width, height);
                    if (bitmap == null) {
                        return;
                    }
                    cache.put(path, bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
        // One pool run per queued task; each run picks whatever task sits at the chosen end when
        // it starts, so with LIFO the most recent request is decoded first.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (tasks) {
                    task = type == Type.LIFO ? tasks.pollLast() : tasks.pollFirst();
                }
                if (task != null) {
                    task.run();
                }
            }
        });
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the next halving still covers the target; for example 4000x3000
        // into 200x200 gives 8 (500x375), since 16 would give 187 in height. An unreadable file
        // leaves outWidth negative, so sample stays 1 and decoding returns null.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
