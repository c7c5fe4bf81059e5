/*
 * Thin wrappers over the litesuits VolleyUtil that send an AES-encrypted JSON body as a single
 * form field named param. The JSONObject overloads serialise and encrypt, while the String
 * overloads wrap text that is already encrypted. The overloads without a tag pass null as the tag.
 */
package com.cynorio.protocol;

import com.android.volley.Request;
import com.cynorio.util.AESUtil;
import com.cynorio.util.StringUtil;
import com.litesuits.common.net.RequestCallback;
import com.litesuits.common.net.RequestParams;
import com.litesuits.common.net.VolleyUtil;

import org.json.JSONObject;

public class CihiVolleyUtil {
    public static final String TAG = "HTTP_REQUEST";

    public static Request doPost(String url, JSONObject params, RequestCallback callback) throws Exception {
        return doPost(url, params, callback, null);
    }

    public static Request doPost(String url, JSONObject params, RequestCallback callback, Object tag) throws Exception {
        // Adds sendtime to the caller's object, so the object is changed on return; any earlier
        // sendtime value is replaced.
        params.put("sendtime", System.currentTimeMillis());
        String sendText = params.toString();
        // The full URL is the second argument to encrypts2s, as in ApiByHTTP.
        return doPost(url, AESUtil.encrypts2s(sendText, url), callback, tag);
    }

    public static Request doPost(String url, String param, RequestCallback callback, Object tag) throws Exception {
        // An empty or null param sends no request parameters at all, rather than an empty param
        // field.
        return VolleyUtil.doPost(url, StringUtil.isEmpty(param) ? null : new RequestParams("param", param), callback,
                tag);
    }

    // 不加密
    public static Request doGet(String url, RequestCallback callback) {
        return doGet(url, callback, null);
    }

    // 不加密
    public static Request doGet(String url, RequestCallback callback, Object tag) {
        return VolleyUtil.doGet(url, callback, tag);
    }

    public static Request doDel(String url, JSONObject params, RequestCallback callback) throws Exception {
        return doDel(url, params, callback, null);
    }

    public static Request doDel(String url, JSONObject params, RequestCallback callback, Object tag) throws Exception {
        // Unlike doPost, no sendtime is added before encryption.
        String sendText = params.toString();
        return doDel(url, AESUtil.encrypts2s(sendText, url), callback, tag);
    }

    public static Request doDel(String url, String param, RequestCallback callback, Object tag) throws Exception {
        // Goes through VolleyUtil.doPost, so the only difference from doPost is the missing
        // sendtime stamp.
        return VolleyUtil.doPost(url, StringUtil.isEmpty(param) ? null : new RequestParams("param", param), callback,
                tag);
    }

}
