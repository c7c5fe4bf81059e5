// Stands in for the NetEase IM SDK (com.netease.nimlib), internal part: the HTTP calls to the backend stand-in's IM relay and file store.
// Base URL: system property stub.server, default http://stub.server.example (a host name, never an IP).
package com.netease.nimlib.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class Relay {
    /** Runs the short blocking questions (teams, users, blacklist) off the caller's thread. */
    private static final ExecutorService ASK = Executors.newCachedThreadPool(Core.daemon("nim-ask"));

    interface Progress {
        void on(long transferred, long total);
    }

    private Relay() {
    }

    static String base() {
        String b = System.getProperty("stub.server", "http://stub.server.example");
        return b.endsWith("/") ? b.substring(0, b.length() - 1) : b;
    }

    static JSONObject post(String path, JSONObject body, int readTimeoutMs) throws IOException {
        return post(path, body, readTimeoutMs, null);
    }

    /** POSTs JSON and answers the JSON reply; hold (if given) keeps the connection so that it can be cut. */
    static JSONObject post(String path, JSONObject body, int readTimeoutMs, AtomicReference<HttpURLConnection> hold) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
        if (hold != null) {
            hold.set(c);
        }
        try {
            c.setConnectTimeout(3000);
            c.setReadTimeout(readTimeoutMs);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return reply(c);
        } finally {
            if (hold != null) {
                hold.compareAndSet(c, null);
            }
            c.disconnect();
        }
    }

    /** PUT {base}/files/<remote> with the file's bytes. */
    static void put(String remote, File file, Progress progress) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/files/" + remote).openConnection();
        try {
            long total = file.length();
            c.setConnectTimeout(3000);
            c.setReadTimeout(30000);
            c.setDoOutput(true);
            c.setRequestMethod("PUT");
            c.setFixedLengthStreamingMode(total);
            long done = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    progress.on(done, total);
                }
            }
            JSONObject r = reply(c);
            if (r.optInt("code") != 200) {
                throw new IOException("file store refused " + remote + ": " + r);
            }
        } finally {
            c.disconnect();
        }
    }

    /** A short blocking question (at most 3 s, run off the caller's thread); null when there is no answer. */
    static JSONObject ask(final String path, final JSONObject body) {
        try {
            return ASK.submit(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws IOException {
                    return post(path, body, 3000);
                }
            }).get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject reply(HttpURLConnection c) throws IOException {
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException("HTTP " + status + " from " + c.getURL() + ": " + text);
        }
    }
}
