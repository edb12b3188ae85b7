/*
 * Exposes the time-lapse interval as a camera feature and, on each set, pushes the chosen interval
 * to both the preview and capture flows. It follows the pro exposure-time setting through a
 * menu-configuration listener that is added in attach and removed in detach, keeping the latest
 * value in exposureTimeValue. On set, an interval time that does not exceed that exposure is
 * raised to the first interval that fits. An interval key becomes a time through FeatureValue's
 * interval map and TimeLapseProParamsManager.convertIntervalToTime, and the camera receives that
 * time divided by 1000.
 */
package com.huawei.camera2.function.timelapsepro;

import common.util.log.helper.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FeatureValue;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.pro.ProParamsManager;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimeLapseIntervalFunction extends FunctionBase {

    /**
     * Read once when the class loads; set multiplies it by 1000 so the "AUTO" case is on the same
     * scale as convertIntervalToTime results.
     */
    public static final int INTERVAL_DEFAULT = CameraUtilHelper.getTimeLapseDefaultInterval();
    private static final String TAG = TimeLapseIntervalFunction.class.getSimpleName();
    private static final String EXPOSURE_TIME_CONFIGURATION_NAME = "pro_time_lapse_extension_exposure_time";
    private static final String EXPOSURE_TIME_DEFAULT_VALUE = "AUTO";

    private MenuConfigurationService menuConfigurationService;
    /**
     * Starts as "AUTO", which set counts as exposure 0, so until a configuration change arrives
     * only an interval time of 0 or below is adjusted.
     */
    private String exposureTimeValue = EXPOSURE_TIME_DEFAULT_VALUE;
    private MenuConfigurationService.MenuConfigurationListener exposureTimeConfigurationListener = new MenuConfigurationService
            .MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int operationType, @NonNull String configName, @NonNull String value) {
            // Only the exposure-time entry is kept, as raw text; set later looks it up in
            // ProParamsManager's supported map.
            if (EXPOSURE_TIME_CONFIGURATION_NAME.equals(configName)) {
                exposureTimeValue = value;
            }

        }

        @Override
        public void onStoredConfigurationChanged(int operationType, @NonNull String configName, @NonNull String value) {

        }
    };

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        super.attach(functionEnvironment);
        // Runs after super.attach. If the platform has no menu configuration service, no listener
        // is added and set keeps using whatever exposureTimeValue already holds.
        menuConfigurationService = env.getPlatformService().getService(MenuConfigurationService.class);
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(exposureTimeConfigurationListener,
                    EXPOSURE_TIME_CONFIGURATION_NAME);
        }
    }

    @Override
    public void detach(boolean stateless) {
        super.detach(stateless);
        // Removes the same listener under the same name used in attach, so a detached instance
        // stops receiving exposure-time updates.
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(exposureTimeConfigurationListener,
                    EXPOSURE_TIME_CONFIGURATION_NAME);
        }
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UnfixedUiElements()
                .setIconId(R.drawable.ic_camera_operate_time_lapse_interval)
                .setTitleId(R.string.interval_tips_title)
                .setViewId(R.id.feature_time_lapse_interval);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        final List<String> values = new ArrayList<>(FeatureValue.getIntervalValueMap().keySet());
        return new ValueSet().setValues(values);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // A disabled or restore-default request yields "AUTO" without touching storage, which set
        // would turn into the platform default interval.
        if (param.isDisabled() || param.isRestoreDefault()) {
            return "AUTO";
        }

        return read("persist_on_awhile", "time_lapse_interval", true, true, "AUTO");
    }

    @Override
    public boolean set(@NonNull String newValue, boolean storable, boolean isConfigUpdate, boolean alreadyNotified) {
        if (isConfigUpdate) {
            VibrateUtil.doGearSlip();
        }
        // The key is persisted before the conflict check, so storage keeps the user's choice even
        // when the time sent to the camera is raised below.
        if (storable) {
            persist("persist_on_awhile", "time_lapse_interval", true, true, newValue);
        }
        int intervalTime;
        // Example: a key mapping to 30 gives 30 * 1000 * 1000 / 30 = 1,000,000, and the camera
        // later receives 1,000,000 / 1000 = 1000.
        if ("AUTO".equals(newValue)) {
            intervalTime = INTERVAL_DEFAULT * 1000;
        } else {
            intervalTime = TimeLapseProParamsManager.convertIntervalToTime(
                    FeatureValue.getIntervalValueMap().get(newValue));
        }
        // An "AUTO" exposure counts as 0; any other value must be a key of ProParamsManager's
        // supported map.
        int exposureTime = "AUTO".equals(exposureTimeValue) ? 0 :
                ProParamsManager.getExposureTimeSupportedMap().get(exposureTimeValue);
        // An interval time equal to the exposure also conflicts. For example, time 1,000,000
        // against exposure 1,500,000 is replaced by the first map value whose time exceeds
        // 1,500,000, such as 60 giving 2,000,000. If no value fits, getIntervalToFitExposureTime
        // returns 0 and the interval time becomes 0.
        if (intervalTime <= exposureTime) {
            Log.debug(TAG, String.format(Locale.ENGLISH,
                    "Conflict solve, interval value %s conflict with exposure time %s", newValue, exposureTimeValue));
            int updateIntervalValue =
                    TimeLapseProParamsManager.getIntervalToFitExposureTime(exposureTime);
            intervalTime = TimeLapseProParamsManager.convertIntervalToTime(updateIntervalValue);
            LogHelper.debugWithInt("Conflict solve, update interval value ", updateIntervalValue, TAG);
        }
        // The same value goes to both the user-set and effective interval keys in both flows. It
        // is truncated by integer division, so a time below 1000 reaches the camera as 0.
        env.getMode().getPreviewFlow()
                .setParameter(CaptureRequestEx.HUAWEI_TIME_LAPSE_USER_SET_INTERVAL, intervalTime / 1000);
        env.getMode().getCaptureFlow()
                .setParameter(CaptureRequestEx.HUAWEI_TIME_LAPSE_USER_SET_INTERVAL, intervalTime / 1000);
        env.getMode().getPreviewFlow()
                .setParameter(CaptureRequestEx.HUAWEI_TIME_LAPSE_INTERVAL, intervalTime / 1000);
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_TIME_LAPSE_INTERVAL,
                intervalTime / 1000);
        LogHelper.applyUpdate(env, null);
        // Returns true even when the interval was adjusted to fit the exposure.
        return true;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.TIME_LAPSE_INTERVAL;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        return true;
    }
}
