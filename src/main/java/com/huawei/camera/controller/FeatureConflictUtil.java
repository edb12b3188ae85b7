/*
 * Two static helpers: one puts a newly built disabled ConflictParam for a feature into a caller's
 * map, replacing any entry; the other appends an int and logs the builder with value as the tag.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.utils.Log;

import java.util.HashMap;

public final class FeatureConflictUtil {
    public static void disableConflictParam(HashMap hashMap, FeatureId featureId) {
        hashMap.put(featureId, new ConflictParam().disable());
    }

    public static void appendAndDebugLog(StringBuilder builder, int i, String value) {
        builder.append(i);
        Log.debug(value, builder.toString());
    }
}
