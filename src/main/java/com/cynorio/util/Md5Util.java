/*
 * Computes the MD5 digest of a string as lowercase hex, using one MessageDigest created when the
 * class loads.
 */
package com.cynorio.util;

import java.security.MessageDigest;

public class Md5Util {
    private static MessageDigest md5 = null;

    static {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public static String getMd5(String plainText) {
        byte[] secretBytes = null;
        // The text is encoded with the platform default charset before hashing.
        secretBytes = md5.digest(plainText.getBytes());
        StringBuilder md5code = new StringBuilder(40);

        for (byte secretByte : secretBytes) {
            int value = secretByte & 255;
            // Bytes below 16 get a leading zero, so 0x0a gives "0a" and the 16-byte digest always
            // becomes 32 characters.
            if (value >> 4 == 0) {
                md5code.append("0").append(Integer.toHexString(value));
            } else {
                md5code.append(Integer.toHexString(value));
            }
        }

        return md5code.toString();
    }
}
