// Stands in for the NetEase IM SDK (com.netease.nimlib), internal part: small org.json helpers (nulls, maps and lists).
package com.netease.nimlib.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Json {
    private Json() {
    }

    /** The string at key, null when absent or null. */
    public static String str(JSONObject o, String key) {
        return o == null || o.isNull(key) ? null : o.optString(key);
    }

    /** {k1: v1, k2: v2 ...}; null values are left out. */
    public static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            try {
                o.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            } catch (JSONException ignore) {
                // a non-finite number is left out
            }
        }
        return o;
    }

    /** A map as JSON (nested maps and collections too; a null value becomes JSON null). */
    public static JSONObject wrap(Map<String, Object> map) {
        return new JSONObject(map);
    }

    public static Map<String, Object> toMap(JSONObject o) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            map.put(k, plain(o.opt(k)));
        }
        return map;
    }

    private static Object plain(Object v) {
        if (v instanceof JSONObject) {
            return toMap((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(plain(a.opt(i)));
            }
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
