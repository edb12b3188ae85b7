/*
 * Converts any object to a JSON string through one Gson instance that is created lazily on first
 * use and then reused.
 */
package com.huawei.camera2.utils;

import com.google.gson.Gson;

public
class JsonUtil {

    private static volatile Gson sGson = null;

    private JsonUtil() {
    }

    private static Gson getGson(){
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson;
    }

    public static String objectToJson(Object object) {
        return getGson().toJson(object);
    }
}
