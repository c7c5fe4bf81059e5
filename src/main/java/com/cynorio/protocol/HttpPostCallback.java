/*
 * RequestCallback base whose untagged methods are final. Subclasses therefore receive only the
 * decrypted body through resultSuccess, or a bare resultFailure. The tagged methods follow the
 * same pattern and pass the tag along.
 */
package com.cynorio.protocol;

import com.cynorio.util.AESUtil;
import com.litesuits.common.net.RequestCallback;

/**
 * Decrypts the body using the response headers before calling resultSuccess. If decryption fails,
 * it is logged and resultFailure is called.
 */
public class HttpPostCallback implements RequestCallback {

    @Override
    public final void onSuccess(String resultBody, String headers) {
        try {
            String decResult = AESUtil.decrypts2s(resultBody, headers);
            resultSuccess(decResult);
        } catch (Exception e) {
            e.printStackTrace();
            resultFailure();
        }
    }

    public void resultSuccess(String decResult) {
    }

    @Override
    public final void onFailure(int errorCode, String errorMessage) {
        resultFailure();
    }

    public void resultFailure() {
    }

    /**
     * Unlike the untagged path, a decryption failure here is only logged and no failure hook runs.
     */
    @Override
    public void onSuccess(String resultBody, String headers, Object tag) {
        try {
            String decResult = AESUtil.decrypts2s(resultBody, headers);
            resultSuccess(decResult, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resultSuccess(String decResult, Object tag) {
    }

    @Override
    public void onFailure(int errorCode, String errorMessage, Object tag) {
        // The error code and message are dropped here too; only the tag is passed on.
        resultFailure(tag);
    }

    public void resultFailure(Object tag) {

    }

}
