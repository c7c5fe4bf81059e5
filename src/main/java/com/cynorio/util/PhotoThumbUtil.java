/*
 * Sets the size suffix on image URLs. Each PhotoThumb constant names a preference key.
 * getUrlByThumbnail cuts any existing suffix from the first "!", then appends the string stored
 * under that key, or leaves the URL bare when nothing is stored.
 */
package com.cynorio.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class PhotoThumbUtil {
    /**
     * The constant values are preference keys read through SPUtil, not the appended suffixes.
     */
    public enum PhotoThumb {
        LISTW("listw"),
        BIGW("bigw"),
        SMALLW("smallw"),
        PROPW("propw"),
        MIDW("midw"),
        CHATW("chatw"),
        COMW("comw"),
        TZZW("200w"),
        SSZW("770w"),
        MBIGW("mbigw"),
        MIDDLEW("middlew");
        public String value;

        private PhotoThumb(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 根据缩略图格式获取指定格式的Url
     *
     * @param url   原始Url
     * @param thumb 缩略图格式
     * @return 拼接缩略图格式后的Url
     */
    public static String getUrlByThumbnail(@NonNull String url, PhotoThumb thumb) {
        // Null or empty input returns "" even though the parameter is marked non-null.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder strBuilder = new StringBuilder();
        switch (thumb) {
            case LISTW:
            case BIGW:
            case SMALLW:
            case PROPW:
            case MIDW:
            case CHATW:
            case COMW:
            case TZZW:
            case SSZW:
            case MBIGW:
            case MIDDLEW:
                String format;
                // Example: for "a/b.jpg!smallw", index is 7, "!smallw" is removed, and "a/b.jpg"
                // remains before the stored suffix is appended.
                int index = url.indexOf("!");
                if (index != -1) {
                    url = url.replace(url.substring(index, url.length()), "");
                }
                format = SPUtil.getInstance().getStringPreferences(thumb.getValue(), "");
                if (!StringUtil.isEmpty(format)) {
                    strBuilder.append(url);
                    strBuilder.append(format);
                } else {
                    strBuilder.append(url);
                }
                break;
            // Every constant has a case above, so this runs only for a constant added without one.
            default:
                strBuilder.append(url);
                break;
        }
        return strBuilder.toString();
    }
}
