package com.litesuits.common.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a POST, sent as application/x-www-form-urlencoded (UTF-8).
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public RequestParams(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
