/*
 * Carries a list of string urls.
 */
package com.cynorio.event;

import java.util.ArrayList;
import java.util.List;

public class SelectImageEvent {
    public List<String> getUrls() {
        return urls;
    }

    public SelectImageEvent setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    /**
     * Starts as an empty ArrayList, so getUrls is non-null unless setUrls is given null.
     */
    List<String> urls =new ArrayList<>();
}
