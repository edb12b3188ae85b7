package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * Reads the aperture state that the aperture tab last rendered, for the reports: which aperture
 * feature is shown, its report type and its value.
 */
public final class TabRenderUtil {
    private static final String TAG = "TabRenderUtil";

    private TabRenderUtil() {
    }

    /**
     * Returns the aperture feature of the tab index the aperture renderer cached last.
     *
     * @return the aperture feature, or null when the cached index is outside the aperture features
     */
    public static FeatureId getApertureFeatureId() {
        // Reads the renderer's static cache, so the result reflects whatever aperture tab was
        // rendered last.
        int index = ApertureRenderer.cachedApertureIndex;
        // An index below 0 or past the list gives null instead of an exception.
        if (index < 0 || index >= ApertureRenderer.apertureFeatureIds.size()) {
            Log.warn(TAG, "invalid aperture index " + index);
            return null;
        }
        return ApertureRenderer.apertureFeatureIds.get(index);
    }

    /**
     * Returns the report type of an aperture feature: its index among the aperture features.
     *
     * @param featureId the aperture feature
     * @return the type as text
     */
    public static String getReportApertureType(FeatureId featureId) {
        // The type is the feature's position in the aperture list. A feature not in the list gives
        // "-1".
        return String.valueOf(ApertureRenderer.apertureFeatureIds.indexOf(featureId));
    }

    /**
     * Returns the report type of the aperture feature currently shown.
     *
     * @return the type as text
     */
    public static String getReportCurrentApertureType() {
        // Normally equals the cached index as text, because the feature comes from that same
        // index.
        return getReportApertureType(getApertureFeatureId());
    }

    /**
     * Returns the current value of an aperture feature from the ui service.
     *
     * @param featureId the aperture feature
     * @return the value, or null when there is no ui service
     */
    public static String getApertureValue(FeatureId featureId) {
        // Looks the ui service up through the application context. There is no value before a ui
        // service exists.
        UiServiceInterface uiService = ActivityUtil.getUiService(AppUtil.getContext());
        if (uiService == null) {
            return null;
        }
        return uiService.getFeatureValue(featureId, null);
    }
}
