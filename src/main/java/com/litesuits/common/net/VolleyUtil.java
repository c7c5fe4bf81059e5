/*
 * Sends GET and form POST requests through one lazily created, process-wide Volley queue and turns
 * each outcome into a RequestCallback call. doGet and doPost both go through add. add builds a
 * StringRequest whose listeners choose the tag or untagged callback form by whether a tag was
 * given, and whose body comes from the params map. Every request gets no caching, a single attempt
 * and a fixed timeout.
 */
package com.litesuits.common.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET and form POST requests on one Volley queue. Results reach the RequestCallback on the main
 * thread (Volley's delivery); a cancelled request delivers nothing. No response cache, a 15 s
 * timeout and no retries (gift, order and payment posts must not be sent twice).
 */
public class VolleyUtil {

    /** errorCode when no HTTP response came (timeout, no connection, I/O) */
    public static final int ERROR_UNKNOWN = -110;
    /**
     * Every failure reports this same text, so only the code tells failures apart.
     */
    public static final String ERROR_MESSAGE = "网络异常，请稍后重试";
    private static final int TIMEOUT_MS = 15000;

    private static RequestQueue sQueue;

    /**
     * synchronized so that concurrent first calls still share one queue. The queue's worker
     * threads start here, on the first request.
     */
    private static synchronized RequestQueue getQueue() {
        if (sQueue == null) {
            // NoCache with BasicNetwork over HurlStack sends every request to the network through
            // HttpURLConnection.
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sQueue.start();
        }
        return sQueue;
    }

    public static Request doGet(String url, RequestCallback callback) {
        return doGet(url, callback, null);
    }

    public static Request doGet(String url, RequestCallback callback, Object tag) {
        return add(Request.Method.GET, url, null, callback, tag);
    }

    /**
     * params null sends a POST with no body.
     */
    public static Request doPost(String url, RequestParams params, RequestCallback callback, Object tag) {
        return add(Request.Method.POST, url, params, callback, tag);
    }

    private static Request add(int method, final String url, final RequestParams params,
                               final RequestCallback callback, final Object tag) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback == null) {
                    return;
                }
                // The key handed to the callback is always the URL this request was built with.
                if (tag == null) {
                    callback.onSuccess(response, url);
                } else {
                    callback.onSuccess(response, url, tag);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback == null) {
                    return;
                }
                // An error status gives its negated code, for example 404 gives -404 and 500 gives
                // -500. Timeouts and failed connections carry no networkResponse and give -110.
                int code = error.networkResponse != null ? -error.networkResponse.statusCode : ERROR_UNKNOWN;
                if (tag == null) {
                    callback.onFailure(code, ERROR_MESSAGE);
                } else {
                    callback.onFailure(code, ERROR_MESSAGE, tag);
                }
            }
        }) {
            /** k=v pairs joined by "&" (URL-encoded, UTF-8); no body when params is null. */
            @Override
            public byte[] getBody() throws AuthFailureError {
                if (params == null) {
                    return null;
                }
                // Fields keep the order they were put in, since RequestParams holds them in a
                // LinkedHashMap.
                StringBuilder body = new StringBuilder();
                try {
                    for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                    return body.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        request.setShouldCache(false);
        // Timeout 15000 ms, 0 retries and backoff multiplier 1, so Volley gives up after one
        // attempt instead of resending.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        if (tag != null) {
            request.setTag(tag);
        }
        // The queue returns the request it was given, so the caller gets a handle to the queued
        // request.
        return getQueue().add(request);
    }
}
