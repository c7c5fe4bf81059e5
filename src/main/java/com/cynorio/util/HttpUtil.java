package com.cynorio.util;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.common.ExecutorUtil;
import com.litesuits.common.net.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asynchronous HTTP for ApiByHTTP. A POST sends the encrypted text as the form field
 * param=...; a GET sends nothing but the URL. The raw response and the request URL (the key the
 * callbacks decrypt with) reach the callback on the main thread; callable from any thread.
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    private static final int TIMEOUT_MS = 15000;
    /** errorCode when no HTTP response came (timeout, no connection, I/O) */
    private static final int ERROR_UNKNOWN = -110;
    private static final String ERROR_MESSAGE = "网络异常，请稍后重试";

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param param  the encrypted body, or null for none
     * @param method "POST", "GET" (or another HTTP verb)
     * @param extra  only logged; it is not part of the request
     */
    public static void doAsynRequest(final String url, final String param, final String method,
                                     final RequestCallback callback, final Object extra) {
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setConnectTimeout(TIMEOUT_MS);
                        conn.setReadTimeout(TIMEOUT_MS);
                        conn.setUseCaches(false);
                        conn.setRequestMethod(method == null ? "POST" : method);
                        if (param != null && !"GET".equals(method)) {
                            byte[] data = ("param=" + URLEncoder.encode(param, "UTF-8")).getBytes("UTF-8");
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                            conn.setFixedLengthStreamingMode(data.length);
                            OutputStream out = conn.getOutputStream();
                            out.write(data);
                            out.close();
                        }
                        code = conn.getResponseCode();
                        body = code >= 200 && code < 300 ? read(conn.getInputStream()) : null;
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    Log.e(TAG, url + " (" + extra + "): " + e);
                    code = 0;
                    body = null;
                }
                deliver(url, code, body, callback);
            }
        });
    }

    private static void deliver(final String url, final int code, final String body, final RequestCallback callback) {
        if (callback == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (body != null) {
                    callback.onSuccess(body, url);
                } else {
                    callback.onFailure(code > 0 ? -code : ERROR_UNKNOWN, ERROR_MESSAGE);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
