/*
 * Two static helpers derive zoom values from configuration and preferences and fall back on a
 * parse failure: the seek bar minimum falls back to 0.6 and the default zoom ratio to the current
 * position.
 */
package app.camera.control;

import logging.ErrorLogger;

import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.function.zoom.ZoomFunction;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

public final class ZoomValueUtil {

    private static final String TAG = ZoomFunction.class.getSimpleName();
    public static final int defaultValue = 0;

    public static float getSeekBarMinValue(RangeConfiguration config,float factor) {
        float value = 0.6f;
        if (config != null) {
            try {
                // The parsed minimum is scaled by factor, so "1.0" with factor 0.5 gives 0.5; the
                // 0.6 fallback used for a null config or a parse error is not scaled.
                value = Float.valueOf(config.getSeekBarMinSize()).floatValue() * factor;
            } catch (NumberFormatException e) {
                Log.error(TAG,"SeekBarMinSize String does not contain parsable number.");
            }
        }
        return value;
    }

    public static float getDefaultZoomValue(float currentPos,float finalPos,ZoomBean bean) {
        float ratio;
        // In back-for-front capture the configured default is mapped directly; otherwise the
        // stored preference is parsed, with the configured default as its fallback string.
        if (AppUtil.isBackForFrontCaptureState()) {
            ratio = ZoomUtils.getRealValueFromUi(CustomConfigurationUtil.getDxoZoomDefaultValue(),finalPos , bean);
        } else {
            try {
                float dxoZoomDefault = Float.parseFloat(PreferencesUtil.readString("persist_forever", "aperture_default_zoom", String.valueOf(CustomConfigurationUtil.getDxoZoomDefaultValue())));
                ratio = ZoomUtils.getRealValueFromUi(dxoZoomDefault, finalPos, bean);
            } catch (NumberFormatException e) {
                // A parse failure returns currentPos unchanged, without the mapping the other
                // paths apply.
                ratio = currentPos;
                ErrorLogger.logError(e, new StringBuilder("float parse exception"), TAG);
            }
        }
        return ratio;
    }
}
