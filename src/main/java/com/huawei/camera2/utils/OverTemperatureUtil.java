package com.huawei.camera2.utils;

import com.huawei.camera.R;
import android.content.Context;

import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;

import java.util.Arrays;

/**
 * OverTemperatureUtil.
 */
public class OverTemperatureUtil {
    private static int temperatureState = 0;

    /**
     * update temperature state.
     * @param state state
     */
    public synchronized static void updateState(int state) {
        temperatureState = state;
    }

    /**
     * Shows a toast and disables the 4K video resolutions.
     * @param context context
     * @param tipsPlatform service used to show the toast
     * @param uiService service used to set the conflict param
     * @return true if the resolution was switched
     */
    public synchronized static boolean switchTo1080P(Context context, TipsPlatformService tipsPlatform,
                                                     UiServiceInterface uiService) {
        if (context == null || tipsPlatform == null || uiService == null) {
            return false;
        }
        tipsPlatform.showToast(LocalizeUtil.getLocalizeString(context.getString(R.string.video_resolution_toast), 1080),
                3000);
        ReporterWrap.reportCameraOverHotReducedPowerConsumption("overhot_switch_to_1080p");
        ConflictParam param = new ConflictParam().setDisabledValueSet(
                new ValueSet().setValues(
                        Arrays.asList("3840x2160", "3840x2160_60")),
                true).persist().setOneTime();
        uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION, param, FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE);
        return true;
    }

    public static boolean isOverHotSwitchTo1080P(String current) {
        if (StringUtil.isEmptyString(current)) {
            return false;
        }
        // This read is not synchronized, unlike the writes.
        if (temperatureState == -1) {
            return false;
        }
        if ((temperatureState & 2) != 2) {
            return false;
        }
        // Matches any resolution string containing the 4K size, including "3840x2160_60".
        return current.contains("3840x2160");
    }
}
