/*
 * Image helpers built on BitmapFactory, EXIF, plain files and the media store. Decoding reads the
 * bounds first, then decodes with a power-of-two sample size that keeps both sides within
 * MAX_SIDE. Saving writes JPEGs into a folder under the public pictures directory and registers
 * them with the media store. The album part queries the media store for image and video paths,
 * newest first. On a background thread it groups the images by parent folder and hands the list to
 * a Handler.
 */
package com.cynorio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import com.cynorio.util.imageselect.ImageFolderBean;
import com.cynorio.util.imageselect.ImageSelectBuild;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片工具：解码、旋转角度、保存到相册，以及从媒体库读取本地图片和视频。
 */
public class ImageUtil {

    /** Decoded images are scaled down until both sides fit in this many pixels. */
    private static final int MAX_SIDE = 2048;
    /** How many of the newest photos "最近照片" holds. */
    private static final int RECENT_PHOTO_COUNT = 100;
    /**
     * Folder under the public pictures directory that saveDir creates and saveImageBitmap writes
     * into.
     */
    private static final String SAVE_DIR = "cihi";

    // ---------------------------------------------------------------- 解码

    public static Bitmap getBitmapFromFile(String path) {
        // A missing path or a directory yields null without decoding.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size into outWidth/outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a file that is not an image the sizes come back as -1, sampleSize gives 1 and the
        // second decode returns null.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getBitmapByFile(File file) {
        return file == null ? null : getBitmapFromFile(file.getAbsolutePath());
    }

    /** Decodes a file:// or content:// image; null when it cannot be read. */
    public static Bitmap getBitmapFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass uses it up; decodeStream returns
            // null when the resolver gives no stream.
            decodeStream(uri, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            return decodeStream(uri, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = CihiApp.getInstance().getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Doubles until both sides fit. For 5000x3000: 1 leaves 5000 (too big), 2 leaves 2500 (too
     * big), 4 leaves 1250x750, so it returns 4. Zero or negative sizes return 1.
     */
    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (width / sample > MAX_SIDE || height / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Downloads an image (call off the main thread), turned by degree; null on failure.
     */
    public static Bitmap getBitmapfromUrl(String url, float degree) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap;
            try {
                // A body that is not an image decodes to null, and that null is returned as is.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null || degree == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            // Builds a new bitmap sized to the turned image, with filtering on for smoother edges.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable hands back its own bitmap; any other drawable is drawn into a new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size (a color, say) report -1, and createBitmap needs
        // positive sizes, so such drawables become 1 pixel on that side.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, otherwise the drawable paints into an empty area.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The rotation (0, 90, 180 or 270) the photo's EXIF orientation asks for; 0 when unknown.
     */
    public static int getImageAngle(String path) {
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag counts as normal; flipped and transposed orientations also fall
            // through to 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF counts as no rotation.
            return 0;
        }
    }

    /** True for a path or file:// URL, false for http(s) and other remote URLs. */
    public static boolean isLocalUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.startsWith("/") || url.startsWith("file://");
    }

    /**
     * NV21 camera data to ARGB pixels (rgb must hold width * height values).
     */
    public static void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width, int height) {
        // NV21 layout: width*height luma bytes, then one row of interleaved V,U bytes for every
        // two image rows, each pair shared by two neighbouring pixels.
        int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            // (j >> 1) picks the chroma row that image rows 2k and 2k+1 share.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & yuv420sp[yp]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // Chroma is read on even columns only, V before U; odd columns reuse the pair just
                // read.
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                // Channels are worked in 18-bit fixed point, and clamp keeps each within 0..262143
                // (2^18-1).
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Each shift moves bits 10..17 of a channel, i.e. value/1024, into its byte. Luma
                // byte 235 with neutral chroma (both bytes 128) gives (235-16)*1192 = 261048, and
                // 261048/1024 = 254 for R, G and B.
                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }

    // ---------------------------------------------------------------- 保存

    private static File saveDir() {
        // Created on first use; later calls find it in place.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Writes bitmap as a JPEG named fileName into the pictures folder and returns the file.
     */
    public static File saveImageBitmap(String fileName, Bitmap bitmap) throws IOException {
        File file = new File(saveDir(), fileName);
        // An existing file of that name is overwritten.
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 gives the least JPEG loss; the stream is closed even when compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Saves bitmap into the pictures folder and adds it to the gallery; true when it was saved.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return false;
        }
        try {
            // The name is the current time in milliseconds, so saves made in different
            // milliseconds get different files.
            File file = saveImageBitmap(System.currentTimeMillis() + ".jpg", bitmap);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // DATE_ADDED is in seconds, hence /1000.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            try {
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                // The file is saved even when the media store refuses the entry.
                e.printStackTrace();
            }
            // True once the file is written, whether or not the media store insert succeeded.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---------------------------------------------------------------- 本地相册

    private static List<String> queryPaths(Context context, Uri uri, String dataColumn, String orderColumn, int limit) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{dataColumn}, null, null,
                    orderColumn + " DESC");
            // limit <= 0 means no limit. The limit is checked for each row the cursor moves to,
            // and rows whose file no longer exists are skipped without counting.
            while (cursor != null && cursor.moveToNext() && (limit <= 0 || list.size() < limit)) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    list.add(path);
                }
            }
        } catch (RuntimeException e) {
            // A failed query still returns the paths gathered so far, possibly none.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** The newest photos of the media store, newest first. */
    public static List<String> getNearPhotos(Context context) {
        // Capped at RECENT_PHOTO_COUNT, newest DATE_ADDED first.
        return queryPaths(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED, RECENT_PHOTO_COUNT);
    }

    /** The videos of the media store, newest first. */
    public static List<String> getLocalVideo(Context context) {
        // A limit of 0 lifts the cap, so every video whose file exists is listed.
        return queryPaths(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED, 0);
    }

    private static boolean isImageName(String name) {
        // The extension match ignores case, so photo.JPG counts.
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    /** The image files directly in folder, newest first. */
    public static List<String> getUrlsByFolder(String folder) {
        List<String> list = new ArrayList<String>();
        if (folder == null) {
            return list;
        }
        // Only direct children are listed; sub-folders are not searched.
        File[] files = new File(folder).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && isImageName(file.getName());
            }
        });
        if (files == null) {
            return list;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Comparing f2 against f1 puts the newest modification first.
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });
        for (File file : files) {
            list.add(file.getAbsolutePath());
        }
        return list;
    }

    /**
     * Builds the folder list off the main thread and sends it to handler as msg what, obj an
     * ArrayList of ImageFolderBean: "最近照片" and "本地视频" first (as build allows), then one entry
     * per folder holding images, its path being the folder's newest image.
     */
    public static void loadLocalFolderContainsImage(final Context context, final Handler handler, final int what,
                                                    final ImageSelectBuild build) {
        // The thread keeps only the application context, never the caller's.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ImageFolderBean> folders = new ArrayList<ImageFolderBean>();
                // With no build, images are shown and videos are not.
                boolean showImage = build == null || build.isDisplayImage();
                boolean showVideo = build != null && build.isDisplayVideo();
                // Every image is fetched, with no limit, because the per-folder counts below need
                // them all; the recent entry still reports at most RECENT_PHOTO_COUNT.
                List<String> images = showImage
                        ? queryPaths(appContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, 0)
                        : new ArrayList<String>();
                if (showImage && !images.isEmpty()) {
                    // The cover is the newest image and the count is capped, so 250 photos report
                    // 100.
                    folders.add(folder("最近照片", images.get(0), Math.min(images.size(), RECENT_PHOTO_COUNT)));
                }
                if (showVideo) {
                    List<String> videos = getLocalVideo(appContext);
                    if (!videos.isEmpty()) {
                        folders.add(folder("本地视频", videos.get(0), videos.size()));
                    }
                }
                // Keyed by the parent's absolute path. Images arrive newest first and the map
                // keeps insertion order, so each folder's first image, its cover, is its newest,
                // and folders are ordered by their newest image.
                Map<String, ImageFolderBean> byDir = new LinkedHashMap<String, ImageFolderBean>();
                for (String path : images) {
                    File dir = new File(path).getParentFile();
                    if (dir == null) {
                        continue;
                    }
                    ImageFolderBean bean = byDir.get(dir.getAbsolutePath());
                    if (bean == null) {
                        bean = folder(dir.getName(), path, 0);
                        byDir.put(dir.getAbsolutePath(), bean);
                    }
                    // Counts start at 0 in folder() and rise once per image, the first one
                    // included.
                    bean.pisNum++;
                }
                folders.addAll(byDir.values());
                // Delivered on the handler's thread with msg.what = what and msg.obj = folders.
                handler.sendMessage(handler.obtainMessage(what, folders));
            }
        }).start();
    }

    /**
     * Sets the bean's public fields directly; a count of 0 is for folders that are counted
     * afterwards.
     */
    private static ImageFolderBean folder(String name, String path, int count) {
        ImageFolderBean bean = new ImageFolderBean();
        bean.fileName = name;
        bean.path = path;
        bean.pisNum = count;
        return bean;
    }
}
