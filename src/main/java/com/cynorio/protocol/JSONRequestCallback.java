package com.cynorio.protocol;

import android.text.TextUtils;

import com.cynorio.util.AESUtil;
import com.cynorio.util.Log;
import com.litesuits.common.net.RequestCallback;

import org.json.JSONObject;

/**
 * Callback for requests. Decrypts the response and calls onSuccess when the
 * status matches the success state, otherwise onError.
 */
public class JSONRequestCallback implements RequestCallback {

    /**
     * Tag used for both the raw and the decrypted response logs.
     */
    public static final String LOG_TAG = "HTTP_RESPONSE";

    /**
     * Status value that indicates a request is success.
     */
    private int successState = -999;

    public JSONRequestCallback(int successState) {
        this.successState = successState;

    }

    /**
     * Without an argument successState stays -999, so any non-empty status other than "-999" goes
     * to onError.
     */
    public JSONRequestCallback() {
    }

    @Override
    public void onFailure(int code, String content) {
    }

    @Override
    public void onSuccess(String content, String key) {
        boolean dispatched = false;
        try {
            Log.d(LOG_TAG, "内容为-->" + content);
            content = AESUtil.decrypts2s(content, key);
            Log.d(LOG_TAG, "请求成功,解密后内容-->" + content);
            JSONObject object = new JSONObject(content);
            String status = object.optString("status");
            // A missing or empty status counts as success. The status is compared as text, so
            // successState 0 matches "0" but not "00".
            if (!TextUtils.isEmpty(status) && !TextUtils.equals(status, successState + "")) {
                // A non-numeric status throws here and is reported through onError by the catch
                // below.
                int state = Integer.parseInt(status);
                dispatched = true;
                onError(state, object.optString("msg"));
            } else {
                dispatched = true;
                onSuccess(object);
            }
        } catch (Exception e) {
            // Decryption and parse exceptions end here and are reported through onError;
            // exceptions thrown by the callbacks themselves are only logged.
            e.printStackTrace();
            if (!dispatched) {
                onError(-1, e.getMessage());
            }
        }
    }

    @Override
    public void onSuccess(String content, String key, Object obj) {

        try {
            content = AESUtil.decrypts2s(content, key);
            Log.d(LOG_TAG, "请求成功,解密后内容-->" + content);
            JSONObject object = new JSONObject(content);
            String status = object.optString("status");
            // Same rules as the two-argument overload; obj is handed to the callback unchanged.
            if (!TextUtils.isEmpty(status) && !TextUtils.equals(status, successState + "")) {
                onError(Integer.parseInt(status), object.optString("msg"), obj);
            } else {
                onSuccess(object, obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(int code, String msg, Object obj) {

    }

    /**
     * Called with the decrypted response when the request is success.
     *
     * @param object
     */
    public void onSuccess(JSONObject object) {
    }

    public void onSuccess(JSONObject object, Object obj) {
    }

    /**
     * call this method when status differs from the success state.
     *
     * @param state
     * @param msg
     */
    public void onError(int state, String msg) {
    }

    public void onError(int state, String msg, Object obj) {
    }
}
