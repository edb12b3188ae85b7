package com.huawei.camera2.function.resolution.photo;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.List;
import java.util.Map;

/**
 * Defines the strategies for applying resolution filter on each mode.
 */
interface Strategy {
    /**
     * Executes the strategy function.
     *
     * @param methodAsRuleList The list of resolution filter rules, e.g. "ratio|4:3".
     * @param context The context.
     * @param cameraCharacteristics The camera characteristics.
     * @param capabilitiesParams A map of advanced resolution filter settings, e.g. whether it is a user super mode.
     */
    void execute(List<String> methodAsRuleList, Context context, SilentCameraCharacteristics cameraCharacteristics, Map<String, Object> capabilitiesParams);
}
