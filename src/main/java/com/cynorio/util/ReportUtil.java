/*
 * Fetches user and device records from a report server with HTTP GET and posts a JSON report with
 * HTTP POST. Every call runs synchronously on the calling thread. The three loaders share one
 * pattern: build a URL from host, port and an id, execute a fresh client, read the body only on
 * status 200, parse one flat JSON object and copy selected fields into a string map, then shut the
 * client down. The poster encodes a parameter map as a form field, sends it, reads the reply
 * through the private stream helper and passes a result code to the caller's callback from its
 * finally block.
 */
package com.cynorio.util;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportUtil {

    /**
     * Returns one of three shapes, and callers must check for null before checking for empty. It
     * returns an empty map when the status isn't 200 or the body is empty. It returns null when
     * parsing fails, a key is missing, hino is "000000" or errorcode is anything other than
     * "0000". Otherwise it returns a map with hino, status and errorcode. userId is appended to
     * the query as given, without URL encoding.
     */
    public static Map<String, String> load_user_status(String ip, String port, String userId) {

        Map<String, String> map = new HashMap<String, String>();
        String url = "http://" + ip + ":" + port + "/User?id=" + userId;
        HttpGet request = new HttpGet(url);
        String result = "";
        DefaultHttpClient client = null;

        try {
            // A new client is created for each call, and the finally block shuts down its
            // connection manager on every exit path, including exceptions.
            client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
            }

            // An empty response yields an empty map
            if (result != null && result.length() != 0) {
                // getString throws a JSONException when a key is absent, and the catch turns that
                // into null rather than a partial map.
                JSONObject item = new JSONObject(result);
                String hino = item.getString("hino");
                String status = item.getString("status");
                String errorcode = item.getString("errorcode");

                // The hino test runs first, so hino "000000" yields null even when errorcode is
                // "0000".
                if (hino.equals("000000")) {
                    map = null;
                } else if (!errorcode.equals("0000")) {
                    map = null;
                } else {
                    map.put("hino", hino);
                    map.put("status", status);
                    map.put("errorcode", errorcode);
                }

            }
        } catch (Exception e) {
            // Any failure, whether network, entity read or JSON, discards the map that was built
            // and returns null.
            map = null;
            e.printStackTrace();
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return map;

    }

    /**
     * Follows the same flow as load_user_status against the Userinfo path, but also requires and
     * returns type and jtime. All five keys must be present, or the result is null.
     */
    public static Map<String, String> load_user_info(String ip, String port, String userId) {

        Map<String, String> map = new HashMap<String, String>();
        String url = "http://" + ip + ":" + port + "/Userinfo?id=" + userId;
        HttpGet request = new HttpGet(url);
        String result = "";
        DefaultHttpClient client = null;

        try {
            client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
            }

            // An empty response yields an empty map
            if (result != null && result.length() != 0) {
                JSONObject item = new JSONObject(result);
                String hino = item.getString("hino");
                String status = item.getString("status");
                String type = item.getString("type");
                String jtime = item.getString("jtime");
                String errorcode = item.getString("errorcode");

                if (hino.equals("000000")) {
                    map = null;
                } else if (!errorcode.equals("0000")) {
                    map = null;
                } else {
                    map.put("hino", hino);
                    map.put("status", status);
                    map.put("type", type);
                    map.put("jtime", jtime);
                    map.put("errorcode", errorcode);
                }

            }
        } catch (Exception e) {
            map = null;
            e.printStackTrace();
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return map;

    }

    /**
     * Follows the same flow keyed by hid against the Mobile path, but without the hino test. Only
     * an errorcode other than "0000", or a parse failure, yields null. On success it returns hid,
     * status, type and errorcode.
     */
    public static Map<String, String> load_mobile_status(String ip, String port, String hid) {

        Map<String, String> map = new HashMap<String, String>();
        String url = "http://" + ip + ":" + port + "/Mobile?hid=" + hid;

        HttpGet request = new HttpGet(url);
        String result = "";
        DefaultHttpClient client = null;

        try {
            client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
            }

            // An empty response yields an empty map
            if (result != null && result.length() != 0) {
                JSONObject item = new JSONObject(result);
                String hidString = item.getString("hid");
                String status = item.getString("status");
                String type = item.getString("type");

                String errorcode = item.getString("errorcode");

                if (!errorcode.equals("0000")) {
                    map = null;
                } else {
                    map.put("hid", hidString);
                    map.put("status", status);
                    map.put("type", type);
                    map.put("errorcode", errorcode);

                }

            }
        } catch (Exception e) {
            map = null;
            e.printStackTrace();
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return map;

    }

    /**
     * resultCode starts at "6002" and reaches the callback unchanged if opening the URL, writing
     * or reading fails, or if the status isn't 200. On a 200 reply it becomes the parsed
     * errorcode.
     */
    public static void sendPostRequest(Map<String, String> params,
                                       Post_Data_Interface intf) {
        Log.d("sendPostRequest over!!!!!!!!", "begin");

        String testUrl = "http://report.sample.example:8080/Mobilejb";
        String postStr = "";
        String resultCode = "6002";
        HttpURLConnection conn = null;
        try {
            if (params != null && !params.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }

                postStr = jsonObject.toString();
            } else {
                postStr = "";
            }
            // Example: params {a=1} becomes {"a":"1"}, which is sent as
            // report=%7B%22a%22%3A%221%22%7D. A null or empty map sends just report=.
            postStr = "report=" + URLEncoder.encode(postStr, "UTF-8");

            Log.d("postStr", postStr);

            // Content-Length is taken from these encoded bytes, so it matches exactly what is
            // written below.
            byte[] mypostdata = postStr.getBytes("UTF-8");

            URL url = new URL(testUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Only the connect timeout is set; reading the response uses the connection's default
            // timeout.
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length",
                    String.valueOf(mypostdata.length));
            conn.setRequestProperty("Charset", "UTF-8");

            conn.connect();

            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(mypostdata, 0, mypostdata.length);
            // The output stream is closed before getResponseCode, which completes the request and
            // reads the status line.
            outputStream.close();

            Log.d("sendPostRequest over!!!!!!!!", "over");

            if (conn.getResponseCode() == 200) {
                String responseBody = ReportUtil.changeInputStream(conn
                        .getInputStream());
                // resultCode holds the raw body until errorcode is parsed. If the parse after
                // stripping every double quote throws, the callback receives that raw text
                // instead.
                resultCode = responseBody;
                Log.d("sendPostRequest=================", resultCode);
                JSONObject jsonObject = new JSONObject(responseBody.replace("\"",
                        ""));
                resultCode = jsonObject.getString("errorcode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            Log.d("sendPostRequest=================", resultCode);
            // Because this runs in finally, the callback fires once per call on the calling
            // thread, whether the request succeeded, returned another status or threw.
            intf.get_data(resultCode);
        }

    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks and decodes it once at the end as
     * UTF-8, so multi-byte characters split across chunk boundaries still decode correctly. It
     * returns null for a null stream or when a read throws.
     */
    private static String changeInputStream(InputStream inputStream) {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        String result = null;
        if (inputStream != null) {
            try {
                while ((len = inputStream.read(data)) != -1) {
                    outStream.write(data, 0, len);
                }
                result = new String(outStream.toByteArray(), "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

}
