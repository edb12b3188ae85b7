/*
 * Mirrors every time-lapse pro setting in fields and derives from them whether the
 * manual-parameter toggle should read "auto" or "manual". The constructor reads the interval and
 * duration from the UI service while passing change listeners. It also subscribes one menu
 * listener to the six pro configuration names. Each change updates its field and recomputes the
 * toggle title on the UI thread. Callers read the current duration, exposure time and
 * exposure-adjusted interval through getters, and call deactive to unsubscribe the menu listener.
 * The static helpers convert interval map values to times and find a fitting interval;
 * TimeLapseIntervalFunction uses them too.
 */
package com.huawei.camera2.function.timelapsepro;

import common.util.log.helper.LogHelper;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FeatureValue;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.pro.ProParamsManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.Locale;

public class TimeLapseProParamsManager {

    private static final String TAG = TimeLapseProParamsManager.class.getSimpleName();
    private static final String EXPOSURE_TIME_CONFIGURATION_NAME = "pro_time_lapse_extension_exposure_time";
    private static final String ISO_CONFIGURATION_NAME = "pro_time_lapse_extension_iso";
    private static final String METERING_CONFIGURATION_NAME = "pro_time_lapse_extension_metering";
    private static final String AF_CONFIGURATION_NAME = "pro_time_lapse_extension_af";
    private static final String WB_CONFIGURATION_NAME = "pro_time_lapse_extension_wb";
    private static final String EV_CONFIGURATION_NAME = "pro_time_lapse_extension_exposure_value";
    /**
     * The one menu listener is added and removed with this same array. A new pro setting therefore
     * needs an entry here, a branch in proParamsChangedListener and a check in
     * isProParametersAuto.
     */
    private static final String[] PRO_FUNCTION_CONFIG_NAMES = {
            EXPOSURE_TIME_CONFIGURATION_NAME,
            ISO_CONFIGURATION_NAME,
            METERING_CONFIGURATION_NAME,
            AF_CONFIGURATION_NAME,
            WB_CONFIGURATION_NAME,
            EV_CONFIGURATION_NAME
    };

    private UiServiceInterface uiService;
    private MenuConfigurationService menuConfigService;
    /**
     * These starting values equal the defaults checked in isProParametersAuto and
     * updateManualParameterToggleTitle, so before any change arrives everything counts as auto.
     */
    private String exposureTime = "AUTO";
    private String iso = "AUTO";
    private String metering = "0";
    private String af = "AF-C";
    private String wb = ProParamsManager.WB_DEFAULT_VALUE;
    private String ev = "0";
    private String interval = "AUTO";
    /**
     * The infinity sign is the duration that counts as default in the title rule.
     */
    private String duration = "\u221e";

    /**
     * Manager for time lapse photo pro parameters.
     * @param service UiService instance.
     * @param menuConfig menu config service instance.
     */
    public TimeLapseProParamsManager(UiServiceInterface service, MenuConfigurationService menuConfig) {
        uiService = service;
        menuConfigService = menuConfig;
        // Without a UI service, interval and duration keep their defaults and never change, and
        // every title update only logs an error.
        if (uiService != null) {
            Log.debug(TAG, "Register interval and duration changed listener.");
            // The listener fields are declared below the constructor, but Java runs all field
            // initializers before the constructor body, so they are non-null here.
            interval = uiService.getFeatureValue(FeatureId.TIME_LAPSE_INTERVAL, intervalChangedListener);
            duration = uiService.getFeatureValue(FeatureId.TIME_LAPSE_DURATION, durationChangedListener);
        }
        if (menuConfigService != null) {
            Log.debug(TAG, "Register pro parameters value changed listener.");
            // A single listener covers all six names and tells them apart by configName.
            menuConfigService.addMenuConfigurationListener(proParamsChangedListener, PRO_FUNCTION_CONFIG_NAMES);
        }
    }

    /**
     * Get the first interval value whose interval time exceeds the given exposure time.
     * @param maxExposureTime exposure time
     * @return fitting interval value, or 0 if none fits
     */
    public static int getIntervalToFitExposureTime(int maxExposureTime) {
        // Scans the map values in iteration order and returns the first whose time is strictly
        // greater than the exposure. For example, exposure 1,500,000 against values 30 then 60
        // (times 1,000,000 and 2,000,000) returns 60. The result is the shortest fitting interval
        // only if the map iterates in ascending order.
        int increaseTime = 0;
        for (int intervalValue : FeatureValue.getIntervalValueMap().values()) {
            increaseTime = convertIntervalToTime(intervalValue);
            if (increaseTime > maxExposureTime) {
                return intervalValue;
            }
        }
        return 0;
    }

    /**
     * Convert time lapse interval to interval time.
     * @param interval interval value from time lapse interval value map.
     * @return interval time.
     */
    public static int convertIntervalToTime(int interval) {
        // Multiplies before dividing, so truncation happens once at the end: 30 gives 1,000,000
        // and 1 gives 33,333. The int product holds for inputs up to 2147.
        return interval * 1000 * 1000 / 30;
    }

    private MenuConfigurationService.MenuConfigurationListener proParamsChangedListener =
            new MenuConfigurationService.MenuConfigurationListener() {
                @Override
                public void onConfigurationChanged(int operationType, @NonNull String configName, @NonNull String value) {
                    // Each branch stores the raw value and recomputes the title; names outside the
                    // six are ignored.
                    if (EXPOSURE_TIME_CONFIGURATION_NAME.equals(configName)) {
                        LogHelper.debugWithString("exposure time value changed: ", value, TAG);
                        exposureTime = value;
                        updateManualParameterToggleTitle();
                    } else if (ISO_CONFIGURATION_NAME.equals(configName)) {
                        LogHelper.debugWithString("iso value changed: ", value, TAG);
                        iso = value;
                        updateManualParameterToggleTitle();
                    } else if (METERING_CONFIGURATION_NAME.equals(configName)) {
                        LogHelper.debugWithString("metering value changed: ", value, TAG);
                        metering = value;
                        updateManualParameterToggleTitle();
                    } else if (AF_CONFIGURATION_NAME.equals(configName)) {
                        LogHelper.debugWithString("af value changed: ", value, TAG);
                        af = value;
                        updateManualParameterToggleTitle();
                    } else if (WB_CONFIGURATION_NAME.equals(configName)) {
                        LogHelper.debugWithString("wb value changed: ", value, TAG);
                        wb = value;
                        updateManualParameterToggleTitle();
                    } else if (EV_CONFIGURATION_NAME.equals(configName)) {
                        LogHelper.debugWithString("ev value changed: ", value, TAG);
                        ev = value;
                        updateManualParameterToggleTitle();
                    }
                }

                @Override
                public void onStoredConfigurationChanged(int operationType,
                        @NonNull String configName, @NonNull String value) {
                    // Stored-configuration changes are only logged and leave the fields unchanged.
                    Log.debug(TAG, "onStoredConfigurationChanged");
                }
            };

    /**
     * The flag argument is not used; any new interval triggers a title recompute.
     */
    private UiServiceInterface.OnFeatureValueChangedListener intervalChangedListener = (newInterval, flag) -> {
        LogHelper.debugWithString("Interval value changed: ", newInterval, TAG);
        interval = newInterval;
        updateManualParameterToggleTitle();
    };

    private UiServiceInterface.OnFeatureValueChangedListener durationChangedListener = (newDuration, flag) -> {
        LogHelper.debugWithString("Duration value changed: ", newDuration, TAG);
        duration = newDuration;
        updateManualParameterToggleTitle();
    };

    private void updateManualParameterToggleTitle() {
        // The fields are read when the posted task runs, so several quick changes each post a
        // task, and every task uses the latest values.
        AppUtil.runOnUiThread(() -> {
            if (uiService == null) {
                Log.error(TAG, "uiService is null");
                return;
            }

            // "auto" requires all six pro settings at their defaults, interval "AUTO" and duration
            // infinity; any single difference selects "manual".
            if (isProParametersAuto() && "AUTO".equals(interval) && "\u221e".equals(duration)) {
                Log.debug(TAG, "Set manual parameter toggle title auto.");
                uiService.setFeatureValue(FeatureId.TIME_LAPSE_MANUAL_PARAMETER, AppUtil.getString(R.string.param_auto));
                // Only a UiServiceImpl also gets its auto button state updated; other
                // implementations receive just the feature value.
                if(uiService instanceof UiServiceImpl){
                    ((UiServiceImpl) uiService).updateAutoButtonState(true);
                }
            } else {
                Log.debug(TAG, "Set manual parameter toggle title manual.");
                uiService.setFeatureValue(FeatureId.TIME_LAPSE_MANUAL_PARAMETER, AppUtil.getString(R.string.param_manual));
                if(uiService instanceof UiServiceImpl){
                    ((UiServiceImpl) uiService).updateAutoButtonState(false);
                }
            }
        });
    }

    /**
     * Unregister the pro parameters value changed listener.
     */
    public void deactive() {
        // Uses the same listener and name array as the constructor so the registration is removed
        // exactly.
        if (menuConfigService != null) {
            Log.debug(TAG, "On destroy, unregister pro parameters value changed listener.");
            menuConfigService.removeMenuConfigurationListener(proParamsChangedListener, PRO_FUNCTION_CONFIG_NAMES);
        }
    }

    /**
     * Get current time lapse duration value.
     * @return duration value.
     */
    public int getDurationValue() {
        // A duration that is not a key of the keep-time map, including the infinity default if it
        // is not one, yields 0.
        if (FeatureValue.getKeepTimeValueMap().keySet().contains(duration)) {
            return FeatureValue.getKeepTimeValueMap().get(duration);
        }
        return 0;
    }

    /**
     * Get current exposure time value.
     * @return exposure time value.
     */
    public String getExposureTime() {
        return exposureTime;
    }

    /**
     * Get the current interval value, adjusted to fit the exposure time.
     * @return interval value
     */
    public int getIntervalValue() {
        Log.debug(TAG, LogHelper.newLogBuilder("Interval value: ").append(interval).append(", exposure time: ").
                append(exposureTime).toString());
        // Any interval not among the map's keys returns 0 at once, before the exposure check.
        if (!FeatureValue.getIntervalValueMap().keySet().contains(interval)) {
            Log.debug(TAG, "Return default value.");
            return 0;
        }
        int value = FeatureValue.getIntervalValueMap().get(interval);
        // Unlike TimeLapseIntervalFunction.set, this returns an interval map value rather than a
        // time. For example, value 30 (time 1,000,000) against exposure 2,000,000 conflicts and is
        // replaced by the first value whose time exceeds 2,000,000.
        int exposure = "AUTO".equals(exposureTime) ? 0
                : ProParamsManager.getExposureTimeSupportedMap().get(exposureTime);
        if (!"AUTO".equals(exposureTime) && convertIntervalToTime(value) <= exposure) {
            Log.debug(TAG, String.format(Locale.ENGLISH,
                    "Conflict solve, interval value %s conflict with exposure time %s", interval, exposureTime));
            value = getIntervalToFitExposureTime(exposure);
            LogHelper.debugWithInt("Conflict solve, update interval value ", value, TAG);
        }
        LogHelper.debugWithInt("Return interval value: ", value, TAG);
        return value;
    }

    /**
     * Check if all pro parameters are the same as the default values.
     * @return the flag that indicate whether all pro parameters are auto.
     */
    public boolean isProParametersAuto() {
        // Checks stop at the first setting that differs from its default, and the order does not
        // affect the result.
        if (!"AUTO".equals(exposureTime)) {
            return false;
        }
        if (!"AUTO".equals(iso)) {
            return false;
        }
        if (!"0".equals(metering)) {
            return false;
        }
        if (!"AF-C".equals(af)) {
            return false;
        }
        if (!ProParamsManager.WB_DEFAULT_VALUE.equals(wb)) {
            return false;
        }
        if (!"0".equals(ev)) {
            return false;
        }

        Log.debug(TAG, "All pro parameters are auto.");
        return true;
    }
}
