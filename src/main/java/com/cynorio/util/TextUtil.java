package com.cynorio.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本处理
 */
public class TextUtil {

    private static final Pattern WEBSITE = Pattern.compile(
            "((https?|ftp)://)?([a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}(:\\d+)?(/[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*)?");

    /**
     * 全角字符转半角（DBC），长度不变；null 原样返回
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = ' ';
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * The first web address found in content, or content itself (never null) when it holds none.
     */
    public static String isWebsite(String content) {
        if (content == null) {
            return "";
        }
        Matcher matcher = WEBSITE.matcher(content);
        return matcher.find() ? matcher.group() : content;
    }
}
