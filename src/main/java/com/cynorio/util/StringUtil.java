package com.cynorio.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * True for null or a zero-length text. "null" and blanks count as text.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Cuts str into pieces of length characters; the last piece may be shorter. The list is
     * mutable; null for a null str.
     */
    public static List<String> getStrList(String str, int length) {
        if (str == null || length <= 0) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < str.length(); i += length) {
            list.add(str.substring(i, Math.min(str.length(), i + length)));
        }
        if (list.isEmpty()) {
            list.add("");
        }
        return list;
    }

    /**
     * 话题名显示为 #话题#
     */
    public static String toTopicStr(String name) {
        return "#" + (name == null ? "" : name) + "#";
    }
}
