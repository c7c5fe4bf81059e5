/*
 * Builds and sends the app's server requests. Most methods put the fields into a JSONObject and
 * add a sendtime timestamp. They then encrypt the JSON text with AESUtil, using the full URL as
 * the second argument, and hand the result to HttpUtil.doAsynRequest with the caller's
 * HttpPostCallback. The overloads that take a RequestCallback go through CihiVolleyUtil instead,
 * which stamps and encrypts for them. Each URL is the server base, a method path and the user name
 * from Api.getInstance().
 */
package com.cynorio.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cynorio.util.AESUtil;
import com.cynorio.util.HttpUtil;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.Log;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.litesuits.common.net.RequestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiByHTTP {

    private static ApiByHTTP instance;

    /**
     * Lazily created: the outer check skips the lock once the instance exists, and the inner check
     * stops a second construction by a thread that waited on the lock.
     */
    public static ApiByHTTP getInstance() {
        if (instance == null) {
            synchronized (ApiByHTTP.class) {
                if (instance == null) {
                    instance = new ApiByHTTP();
                }
            }
        }
        return instance;

    }

    public void setConcernState(final HttpPostCallback callback, String hino, String petition) {
        // The user name comes from Api.getUserName, so in tourist mode the generated tourist name
        // ends the URL, and with no name the URL ends at the path.
        String url = "https://b.server.example" + "/cihimobile/roster1_5_7/modify/" + Api.getInstance().getUserName();
        JSONObject jsonObject = new JSONObject();
        String param = null;
        try {
            jsonObject.put("dest", hino);
            jsonObject.put("type", petition);
            jsonObject.put("sendtime", System.currentTimeMillis());
            String sendText = jsonObject.toString();
            // If building or encrypting the body throws, param stays null and the request below is
            // still sent with a null param.
            param = AESUtil.encrypts2s(sendText, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.doAsynRequest(url, param, "POST", callback, null);
    }

    public void donateGift(final HttpPostCallback callback, String dest, String giftId, int gift_num, String message,
            String type, String aid) {
        String url = "https://b.server.example" + "/cihimobile/gift1_5_8/send/" + Api.getInstance().getUserName();
        JSONObject jsonObject = new JSONObject();
        String param = null;
        try {
            jsonObject.put("dest", dest);
            jsonObject.put("giftid", giftId);
            jsonObject.put("num", gift_num);
            jsonObject.put("type", type);
            // The optional aid field is left out entirely when StringUtil.isEmpty reports it
            // empty.
            if (!StringUtil.isEmpty(aid)) {
                jsonObject.put("aid", aid);
            }
            jsonObject.put("sendtime", System.currentTimeMillis());
            String sendText = jsonObject.toString();
            param = AESUtil.encrypts2s(sendText, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the other HttpUtil calls here, message is passed through as the last argument
        // instead of null.
        HttpUtil.doAsynRequest(url, param, "POST", callback, message);
    }

    /**
     * Same gift request over CihiVolleyUtil, which adds sendtime and encrypts by itself. Any
     * exception while building or sending is only logged, so in that case the callback hears
     * nothing from this method.
     */
    public void donateGift(final RequestCallback callback, final String dest, final String giftId, final int gift_num,
            String type, String aid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dest", dest);
            jsonObject.put("giftid", giftId);
            jsonObject.put("num", gift_num);
            jsonObject.put("type", type);
            if (!StringUtil.isEmpty(aid)) {
                jsonObject.put("aid", aid);
            }
            String url = "https://b.server.example" + "/cihimobile/gift1_5_8/send/" + Api.getInstance().getUserName();
            CihiVolleyUtil.doPost(url, jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ownerGift(final HttpPostCallback callback, String hino) {
        String url = "https://b.server.example" + "/cihimobile/gift1_5_8/view/" + Api.getInstance().getUserName();
        JSONObject jsonObject = new JSONObject();
        String param = null;
        try {
            // Here the target goes under the key hino rather than dest.
            jsonObject.put("hino", hino);
            jsonObject.put("sendtime", System.currentTimeMillis());
            String sendText = jsonObject.toString();
            param = AESUtil.encrypts2s(sendText, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.doAsynRequest(url, param, "POST", callback, null);
    }

    public void setRequestListener(final HttpPostCallback callback, String methodName, String method) {
        setRequestListener(callback, methodName, null, method);
    }

    public void setRequestListener(final HttpPostCallback callback, String methodName, HashMap<String, String> params,
            String method) {
        setRequestListener(callback, methodName, params, method, false);
    }

    public void setRequestListener(final HttpPostCallback callback, String methodName,
            HashMap<String, String> params, String method, boolean containLocation) {
        String url = "https://b.server.example" + methodName + Api.getInstance().getUserName();
        // A registeruuid entry replaces the user name in the URL and is then removed from the
        // caller's map, so it is not sent in the body and the map is changed on return.
        if (params != null && params.containsKey("registeruuid")) {
            url = "https://b.server.example" + methodName + params.get("registeruuid");
            params.remove("registeruuid");
        }
        String param = null;
        if (params != null || containLocation) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                    // sendtime is added only when params exist; a location-only body carries the
                    // two coordinates and no timestamp.
                    jsonObject.put("sendtime", System.currentTimeMillis());
                }
                if (containLocation) {
                    // Location tracking is started, the coordinates are read as strings into
                    // location-x and location-y, and tracking is then stopped again.
                    LocationUtil.getCurrentLocation();
                    jsonObject.put("location-x", LocationUtil.getLocationXY().x + "");
                    jsonObject.put("location-y", LocationUtil.getLocationXY().y + "");
                    LocationUtil.stopCurrentLocation();
                }
                Log.i("#####", jsonObject.toString());
                String sendText = jsonObject.toString();
                param = AESUtil.encrypts2s(sendText, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HttpUtil.doAsynRequest(url, param, method, callback, null);
    }

    /**
     * delete is unboxed, so it must not be null. true selects the delete path and sends the ids
     * under photoids; false selects the add path and sends them under urls.
     */
    public void uploadPhoto(final HttpPostCallback callback, List<String> photos, Boolean delete) {
        String methodName = "/cihimobile/photo1_5_7/add/";
        if (delete) {
            methodName = "/cihimobile/photo1_5_7/delete/";
        }
        String url = "https://b.server.example" + methodName + Api.getInstance().getUserName();
        String param = null;
        // A null or empty list leaves param null, but the request is still sent.
        if (photos != null && photos.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            JSONArray params = new JSONArray();
            for (int i = 0; i < photos.size(); i++) {
                params.put(photos.get(i));
            }
            try {
                if (delete) {
                    jsonObject.put("photoids", params);
                } else {
                    jsonObject.put("urls", params);
                }
                jsonObject.put("sendtime", System.currentTimeMillis());
                String sendText = jsonObject.toString();
                param = AESUtil.encrypts2s(sendText, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HttpUtil.doAsynRequest(url, param, "POST", callback, null);
    }

    /**
     * Sends a report through CihiVolleyUtil, which adds sendtime and encrypts. The outcome is
     * shown as a short toast: the server's error text on failure, or a fixed success text
     * otherwise. Any exception while building or sending is only logged.
     */
    public void postReport(final Context context, String hino, String reportid, String resion, String type) {
        try {
            String url = "https://b.server.example" + "/cihimobile/appeal1_5_7/report/" + Api.getInstance().getUserName();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dest", hino);
            jsonObject.put("id", reportid);
            jsonObject.put("reason", resion);
            jsonObject.put("type", type);

            JSONRequestCallback reportCallback = new JSONRequestCallback() {

                @Override
                public void onError(int errorCode, String errorMessage) {
                    super.onError(errorCode, errorMessage);
                    ToastUtil.showToast(context, errorMessage, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    ToastUtil.showToast(context, "举报成功", Toast.LENGTH_SHORT);
                }
            };
            CihiVolleyUtil.doPost(url, jsonObject, reportCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getIntegral(Map<String, String> map) {
        return map;

    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 666:
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    getIntegral(map);
                    break;

                case 446:
                    Map<String, String> message = (Map<String, String>) msg.obj;
                    getIntegral(message);
                    break;

                default:
                    break;
            }

        }
    };

    private HttpPostCallback callbacks = new HttpPostCallback() {
        @Override
        public void resultSuccess(String resultBody) {
            super.resultSuccess(resultBody);
            try {
                if (!TextUtils.isEmpty(resultBody)) {
                    JSONObject jo = new JSONObject(resultBody);
                    String status = jo.getString("status");
                    if (status.equals("")) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("integral", jo.getString("integral"));
                        map.put("daycoin", jo.getString("daycoin"));
                        handler.sendMessage(handler.obtainMessage(666, map));

                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("msg", jo.getString("msg"));
                        handler.sendMessage(handler.obtainMessage(446, map));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };
}
