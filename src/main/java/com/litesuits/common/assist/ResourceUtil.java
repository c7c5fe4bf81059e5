/*
 * Turns a Uri into a file path and reads raw resources or assets as text, all through a static
 * Context that init must set before those lookups. Content Uris are resolved by querying their
 * data column, file Uris give their path directly, and any other scheme gives null.
 */
package com.litesuits.common.assist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源获取辅助类，提供Uri，Raw，Assets目录下的物理路径或输入流。
 */
public class ResourceUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * 获取文件URI的绝对路径地址<br/>
     * 根据URI读取sdcard中文件的真实路径<br/>
     * 查询失败（文件不存在或其他原因）或URI类型不支持时返回null
     *
     * @param contentUri 文件地址
     * @return 文件路径，失败时为null
     */
    public static String getFilePath(final Uri contentUri) {
        // The resolver is asked only for the data column, and its first row is read; any
        // exception, such as a null cursor or a missing column, leaves path null.
        if (TextUtils.equals("content", contentUri.getScheme())) {
            String path = null;
            String[] projection = new String[]{
                    MediaStore.Files.FileColumns.DATA
            };
            Cursor cursor = null;
            try {
                cursor = sContext.getContentResolver().query(contentUri,
                        projection, null, null,
                        null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                // 查询失败时返回null
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return path;
        } else if (TextUtils.equals("file", contentUri.getScheme())) {
            // A file Uri already carries the path, so no query is needed.
            return contentUri.getPath();
        } else {
            return null;
        }
    }

    /**
     * 读取原始资源文件（res/raw/），返回String数据
     */
    public static String readFileFromRaw(int rFileId) {
        // A negative id returns null without touching the resources.
        if (rFileId < 0) {
            return null;
        }
        String data = null;
        InputStream is = null;
        try {
            is = sContext.getResources().openRawResource(rFileId);
            // The buffer is sized from available() and then filled by a single read call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            // Bytes are decoded as UTF-8; on any failure, data stays null and the stack trace is
            // printed.
            data = new String(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 读取assets文件夹里的资源文件
     */
    public static String readFileFromAssets(String filename) throws IOException, IllegalArgumentException {
        if (TextUtils.isEmpty(filename)) {
            throw new IllegalArgumentException("bad arguments!");
        }
        InputStream instream = sContext.getAssets().open(filename);
        byte[] b = new byte[1024];
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        int len = 0;
        // Copies the asset in 1024-byte chunks until read returns -1, so the asset's length need
        // not be known ahead.
        while ((len = instream.read(b)) != -1) {
            outstream.write(b, 0, len);
        }
        outstream.close();
        instream.close();
        // toString() decodes with the platform default charset, unlike the raw reader's fixed
        // UTF-8.
        return outstream.toString();
    }
}
