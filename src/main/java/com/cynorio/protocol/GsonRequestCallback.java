/*
 * RequestCallback that decrypts a response with AESUtil and reads its status field. Depending on
 * that status, it either maps the whole JSON onto an instance of the given class with Gson or
 * reports the status as an error. Subclasses override the onSuccess(T) and onError hooks, which do
 * nothing here.
 */
package com.cynorio.protocol;

import android.text.TextUtils;

import com.cynorio.util.AESUtil;
import com.google.gson.Gson;
import com.litesuits.common.net.RequestCallback;

import org.json.JSONObject;

public class GsonRequestCallback<T> implements RequestCallback {
    private Gson mGson;
    private Class<T> mClass;
    /**
     * With the default -999, only a missing or empty status counts as success, unless the server
     * returns exactly "-999".
     */
    private int successState = -999;

    public GsonRequestCallback(Class<T> clazz) {
        this.mClass = clazz;
        this.mGson = new Gson();
    }

    public GsonRequestCallback(Class<T> clazz, int successState) {
        this.mClass = clazz;
        this.mGson = new Gson();
        this.successState = successState;
    }

    @Override
    public void onSuccess(String resultBody, String headers) {
        try {
            String json = AESUtil.decrypts2s(resultBody, headers);

            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status");
            // With successState 0, for example, status "0" is accepted, while "3" becomes
            // onError(3, msg).
            if (TextUtils.isEmpty(status) || TextUtils.equals(status, successState + "")) {
                // Gson parses the full decrypted JSON, so mClass must mirror its top-level fields.
                T t = mGson.fromJson(json, mClass);
                onSuccess(t);
            } else {
                // A non-numeric status makes parseInt throw. Like a decrypt or parse failure, this
                // is logged and reported through onError with code -1.
                onError(Integer.parseInt(status), jsonObject.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Decryption, JSON, Gson and number-parse failures all arrive here as code -1 with the
            // exception message.
            onError(-1, e.getMessage());
        }
    }

    /**
     * Tagged variant with the same rules, except that any exception is only logged and no error
     * hook runs.
     */
    @Override
    public void onSuccess(String resultBody, String headers, Object tag) {
        try {
            String json = AESUtil.decrypts2s(resultBody, headers);
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status");
            if (TextUtils.isEmpty(status) || TextUtils.equals(status, successState + "")) {
                T t = mGson.fromJson(json, mClass);
                onSuccess(t, tag);
            } else {
                onError(Integer.parseInt(status), jsonObject.optString("msg"), tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transport failures are dropped by default and never reach onError; override these methods to
     * handle them.
     */
    @Override
    public void onFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onFailure(int errorCode, String errorMessage, Object tag) {

    }

    public void onSuccess(T result) {
    }

    public void onSuccess(T result, Object tag) {

    }

    public void onError(int errorCode, String errorMessage) {

    }

    public void onError(int errorCode, String errorMessage, Object tag) {

    }

}
