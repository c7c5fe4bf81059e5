/*
 * Stand-in for the UPYUN SDK's UpYunUtils (com.upyun.normal.api.utils.UpYunUtils): the form-upload policy
 * (Base64 of a JSON object naming bucket, save-key and expiration time in epoch seconds) and its MD5
 * signature. Uploader.upload reads the save-key and expiration back from the policy.
 */
package com.upyun.normal.api.utils;

import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;

public class UpYunUtils {

    /** expiration: the policy's lifetime in seconds from now. */
    public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
        try {
            JSONObject json = new JSONObject();
            json.put("bucket", bucket);
            json.put("save-key", saveKey);
            json.put("expiration", System.currentTimeMillis() / 1000 + expiration);
            return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new UpYunException("cannot make policy: " + e.getMessage());
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String signature(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
