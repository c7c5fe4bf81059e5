/*
 * Stand-in for the UPYUN SDK's Base64Coder (com.upyun.normal.api.utils.Base64Coder): standard Base64
 * (RFC 4648, padded, no line breaks) of the UTF-8 bytes of a string, and back.
 */
package com.upyun.normal.api.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Coder {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encodeString(String s) {
        return Base64.encodeToString(s.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decodeString(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT), UTF8);
    }
}
