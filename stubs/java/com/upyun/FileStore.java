/*
 * Stand-in for the UPYUN storage behind the upyun SDK stand-ins (com.upyun.*): not part of the SDK.
 * It stores bytes in the backend stand-in's file store over plain HTTP, as the contract with the backend
 * stand-in describes: PUT {base}/files/<remote-path> answers {"code":200,"path":"/<remote-path>","size":N},
 * and GET {base}/<remote-path> (or any other app host + the path) gives the same bytes back.
 * Base URL: the system property "stub.server", else http://stub.server.example.
 */
package com.upyun;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public final class FileStore {

    /** Bytes written so far of the whole body. */
    public interface Progress {
        void onProgress(long written, long total);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FileStore() {
    }

    public static String base() {
        String base = System.getProperty("stub.server", "http://stub.server.example");
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /** The public URL of a stored path ("/a/b.jpg"): the file store's own host. */
    public static String url(String path) {
        return base() + (path.startsWith("/") ? path : "/" + path);
    }

    /** Joins a remote folder ("/develop/1001", "develop/1001/", "201712") and a file name. */
    public static String join(String dir, String name) {
        String d = dir == null ? "" : dir.trim();
        while (d.startsWith("/")) {
            d = d.substring(1);
        }
        while (d.endsWith("/")) {
            d = d.substring(0, d.length() - 1);
        }
        return d.isEmpty() ? name : d + "/" + name;
    }

    /** Stores the bytes under remotePath and returns the path the store answers ("/remote/path"). */
    public static String put(String remotePath, byte[] data, int timeoutMs, Progress progress) throws IOException {
        String path = remotePath.startsWith("/") ? remotePath : "/" + remotePath;
        URL url;
        try {
            URI base = new URI(base());
            url = new URI(base.getScheme(), base.getRawAuthority(), base.getPath() + "/files" + path, null, null).toURL();
        } catch (Exception e) {
            throw new IOException("bad remote path " + remotePath, e);
        }
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            int off = 0;
            while (off < data.length) {
                int n = Math.min(16 * 1024, data.length - off);
                out.write(data, off, n);
                off += n;
                if (progress != null) {
                    progress.onProgress(off, data.length);
                }
            }
            out.close();
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : new String(readAll(in), "UTF-8");
            JSONObject answer;
            try {
                answer = new JSONObject(body);
            } catch (Exception e) {
                throw new IOException("upload answered HTTP " + status + ": " + body);
            }
            if (answer.optInt("code") != 200) {
                throw new IOException("upload refused (" + answer.optInt("code") + "): " + answer.optString("msg"));
            }
            return answer.optString("path", path);
        } finally {
            conn.disconnect();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Runs the work off the main thread, as the SDK's uploads do. */
    public static void background(Runnable work) {
        Thread t = new Thread(work, "upyun-upload");
        t.setDaemon(true);
        t.start();
    }

    /** Listeners of the SDK are called on the main thread. */
    public static void onMain(Runnable r) {
        MAIN.post(r);
    }
}
