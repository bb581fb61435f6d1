package com.dordetia.myflight.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.List;

/**
 * JSON helpers for the baggage tags: beans to and from JSON, and string lists as JSON arrays.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * ["a","b"] for the list a, b; an empty array for null.
     */
    public static JsonArray stringArrayToJsonArray(List<String> strings) {
        JsonArray array = new JsonArray();
        if (strings != null) {
            for (String s : strings) {
                array.add(s);
            }
        }
        return array;
    }
}
