/*
 * Stand-in for the UPYUN SDK's ImageUploader (com.upyun.normal.api.ImageUploader). Each upload reads the
 * image behind the Uri, really stores its bytes in the backend stand-in's file store under
 * "<remote folder>/<uuid>.jpg" (no extension when the extra Bundle has "withoutext"=true), and then calls
 * onUploadSuccess(url, extra) on the main thread with the URL that loads the stored bytes; any failure
 * calls onUploadFailed(extra).
 */
package com.upyun.normal.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.upyun.FileStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImageUploader {

    private Context context;
    private Uploader.OnUploadListener listener;

    public ImageUploader() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnUploadListener(Uploader.OnUploadListener listener) {
        this.listener = listener;
    }

    public void upload(Uri uri, String remoteDir, Bundle extra) {
        start(uri, remoteDir, extra, 30000);
    }

    public void uploadAvatar(Uri uri, String remoteDir, Bundle extra) {
        start(uri, remoteDir, extra, 30000);
    }

    public void uploadAppeal(Uri uri, String remoteDir, Bundle extra, int timeoutMs) {
        start(uri, remoteDir, extra, timeoutMs);
    }

    /** The image behind the Uri, scaled to at most 1280 px on its long side, as a JPEG stream; null if unreadable. */
    public static InputStream getSmallStream(Uri uri) {
        try {
            byte[] data = read(null, uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / sample > 1280) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            bitmap.recycle();
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void start(final Uri uri, final String remoteDir, final Bundle extra, final int timeoutMs) {
        final Uploader.OnUploadListener l = listener;
        final Context ctx = context;
        final boolean withoutExt = extra != null && extra.getBoolean("withoutext", false);
        FileStore.background(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    String name = UUID.randomUUID().toString() + (withoutExt ? "" : ".jpg");
                    url = FileStore.url(FileStore.put(FileStore.join(remoteDir, name), read(ctx, uri), timeoutMs, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = url;
                FileStore.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (l == null) {
                            return;
                        }
                        if (result != null) {
                            l.onUploadSuccess(result, extra);
                        } else {
                            l.onUploadFailed(extra);
                        }
                    }
                });
            }
        });
    }

    /** Bytes behind a file:// or content:// Uri (or a plain path). */
    static byte[] read(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no uri");
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return FileStore.readAll(new FileInputStream(new File(uri.getPath())));
        }
        Context ctx = context != null ? context : application();
        InputStream in = ctx == null ? null : ctx.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return FileStore.readAll(in);
    }

    /** The running application, for callers that give no Context (android.app.ActivityThread, by reflection). */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
