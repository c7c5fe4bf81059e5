/*
 * A read-only pair of an address list and one shared suffix string, with no setters or logic.
 */
package com.cynorio.entity;

import java.util.List;

/**
 * 图片地址列表及其后缀
 */
public class Urls {

    private List<String> url;
    private String suffix;

    public List<String> getUrl() {
        return url;
    }

    public String getSuffix() {
        return suffix;
    }
}
