/*
 * The settings page's clear-cache action, run as an AsyncTask. The background step deletes the
 * contents of the internal and external cache directories and the two WebView database files, and
 * adds up their byte sizes. The main-thread step then clears both image loaders' memory and disk
 * caches and shows the total by toast, so bytes freed by those image-cache clears are not part of
 * the figure.
 */
package com.cynorio.util;

import android.content.Context;
import android.os.AsyncTask;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 设置页“清除缓存”：清空应用缓存目录、图片缓存和 WebView 缓存库，完成后提示释放的大小。
 */
public class CleanCacheTask extends AsyncTask<Void, Void, Long> {

    private final Context context;

    public CleanCacheTask(Context context) {
        // Keeps only the application context, so a page closed while the task runs is not held by
        // it.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Long doInBackground(Void... voids) {
        long size = 0;
        // false keeps each cache directory and removes only what is inside it; a missing external
        // cache directory adds 0.
        size += clean(context.getCacheDir(), false);
        size += clean(context.getExternalCacheDir(), false);
        // WebView 缓存数据库
        size += clean(context.getDatabasePath("webview.db"), true);
        // These database files are deleted as well, not just emptied.
        size += clean(context.getDatabasePath("webviewCache.db"), true);
        return size;
    }

    @Override
    protected void onPostExecute(Long size) {
        super.onPostExecute(size);
        try {
            // Each image library is cleared in its own try, so a failure in one does not stop the
            // other or the toast.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Fresco.getImagePipeline().clearCaches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.show("已清除缓存" + formatSize(size));
    }

    /**
     * 删除文件或目录内容，返回删除的字节数。deleteSelf 为 false 时保留目录本身。
     */
    private static long clean(File file, boolean deleteSelf) {
        // null or a path that does not exist counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        long size = 0;
        // Walks down the tree and deletes every child, so a directory is already empty by the time
        // it is itself deleted.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += clean(child, true);
                }
            }
        } else {
            size = file.length();
        }
        if (deleteSelf) {
            file.delete();
        }
        return size;
    }

    private static String formatSize(long size) {
        // For example, 800 gives "800B", 1,536 gives 1,536 / 1024 = "1.5KB", and 3,145,728 gives
        // 3,145,728 / 1024 / 1024 = "3.0MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format("%.1fKB", size / 1024f);
        }
        return String.format("%.1fMB", size / 1024f / 1024f);
    }
}
