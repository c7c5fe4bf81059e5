/*
 * Holds two public string constants that share one value.
 */
package com.cynorio.util;

/**
 * 临时生效的Util
 */
public class TempUtil {
    public static final String soundTextTmp = "IA==";
    public static final String imageTextTmp = "IA==";
}
