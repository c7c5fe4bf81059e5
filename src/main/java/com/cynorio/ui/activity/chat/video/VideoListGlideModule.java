package com.cynorio.ui.activity.chat.video;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载视频用的Glide加载器：按网址下载并报告进度。ProgressTarget.setModel 登记一个网址，
 * 下载这个网址时在主线程回调它的 onProgress(已下载, 总长度)
 */
public class VideoListGlideModule {

    /** 下载进度监听 */
    interface ProgressListener {
        void onProgress(long bytesRead, long expectedLength);
    }

    private static final Map<String, ProgressListener> LISTENERS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static void expect(String url, ProgressListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.put(url, listener);
        }
    }

    static void forget(String url) {
        synchronized (LISTENERS) {
            LISTENERS.remove(url);
        }
    }

    private static void report(String url, final long bytesRead, final long expectedLength) {
        final ProgressListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.get(url);
        }
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(bytesRead, expectedLength);
                }
            });
        }
    }

    /** 带进度的网址加载器 */
    public static ModelLoader<GlideUrl, InputStream> getOkHttpUrlLoader() {
        return new ModelLoader<GlideUrl, InputStream>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                return new ProgressFetcher(model);
            }
        };
    }

    private static class ProgressFetcher implements DataFetcher<InputStream> {

        private final GlideUrl url;
        private HttpURLConnection connection;
        private InputStream stream;
        private volatile boolean cancelled;

        ProgressFetcher(GlideUrl url) {
            this.url = url;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            final String address = url.toStringUrl();
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            if (cancelled) {
                return null;
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("Request failed " + code + ": " + address);
            }
            final long expected = connection.getContentLength();
            report(address, 0, expected);
            stream = new FilterInputStream(connection.getInputStream()) {
                private long read;

                @Override
                public int read() throws IOException {
                    int b = super.read();
                    if (b >= 0) count(1);
                    return b;
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    int n = super.read(buffer, offset, length);
                    if (n > 0) count(n);
                    return n;
                }

                private void count(int n) {
                    read += n;
                    report(address, read, expected);
                }
            };
            return stream;
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public String getId() {
            return url.getCacheKey();
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
