package com.cynorio.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 * Gson 解析
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * One object of clazz from json; null when json does not parse.
     */
    public static <T> T getInstanceByJson(Class<T> clazz, String json) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A JSON array as a list of clazz; empty when json is not an array.
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<T>();
        try {
            JsonElement element = new JsonParser().parse(json);
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                for (JsonElement item : array) {
                    list.add(GSON.fromJson(item, clazz));
                }
            }
        } catch (RuntimeException e) { // JsonParseException, IllegalStateException
            e.printStackTrace();
        }
        return list;
    }
}
