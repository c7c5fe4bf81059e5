/*
 * Stand-in for the UPYUN block-upload SDK's Base64Coder (com.upyun.block.api.utils.Base64Coder): standard
 * Base64 (RFC 4648, padded, no line breaks) of bytes as characters, and back.
 */
package com.upyun.block.api.utils;

import android.util.Base64;

public class Base64Coder {

    public static char[] encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
