package com.huawei.camera2.arvector.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.camera2.utils.Log;

/**
 * Tool class that using gson
 */
public class GsonUtils {
    private static final String TAG = GsonUtils.class.getSimpleName();

    private static final Gson GSON = new Gson();

    private static final String DEFAULT_VALUE = "";

    private GsonUtils() {
    }

    /**
     * Object to String with Gson
     * @param src source object
     * @return Json String value
     */
    public static String objectToString(Object src) {
        // A null source gives the empty string rather than the text "null" that Gson writes for a
        // null value.
        return src == null ? DEFAULT_VALUE : GSON.toJson(src);
    }

    /**
     * The parameter cls is Class<T> because of Type Erasure in Java Generics
     * @param json a json string
     * @param cls object type
     * @param <T> T
     * @return object
     */
    public static <T> T stringToObject(String json, Class<T> cls) {
        // Returns null on null input, on malformed JSON, or when the JSON itself is the literal
        // null. Other runtime exceptions from Gson are not caught.
        T result = null;
        if (json == null || cls == null) {
            return result;
        }
        try {
            result = GSON.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            Log.warn(TAG, "Error happens when parse json.");
        }
        return result;
    }
}
