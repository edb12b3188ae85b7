/*
 * Tracks the time-lapse interval, the duration and six PRO parameter values, and keeps the
 * manual-parameter toggle title in step with them. The constructor reads the current interval and
 * duration from the UI service, registering listeners for later changes, and subscribes
 * proListener to the PRO keys on the menu service. Each change writes a field and then posts
 * updateManualParameterToggle to the UI thread, which picks the auto title only when every tracked
 * value is at its default. getIntervalValue and getDurationSeconds turn the stored strings into
 * numbers through the FeatureValue maps, raising the interval when the chosen exposure time would
 * not fit in it.
 */
package app.timelapse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FeatureValue;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;

import java.util.Collection;
import java.util.Locale;

import app.feature.aperture.ProParameterTables;

/**
 Controller to handle interval and duration feature and pro parameters.
 */
public final class TimeLapseController {
    public static final int NONE = 0;
    private static final String TAG = "g";
    /**
     * The same array is passed to both the add and the remove call, and a key here changes a field
     * only if proListener has a branch for it.
     */
    private static final String[] PRO_PARAMETER_KEYS = new String[] {
            "pro_time_lapse_extension_exposure_time", "pro_time_lapse_extension_iso",
            "pro_time_lapse_extension_metering", "pro_time_lapse_extension_af",
            "pro_time_lapse_extension_wb", "pro_time_lapse_extension_exposure_value"};
    private UiServiceInterface uiService;
    private MenuConfigurationService menuService;

    /**
     * These starting values are exactly the strings isAllAuto compares against, so a change to any
     * default must be mirrored there.
     */
    private String exposureTime = "AUTO";
    private String iso = "AUTO";
    private String metering = "0";
    private String af = "AF-C";
    private String whiteBalance = ProParameterTables.ONE;
    private String exposureValue = "0";

    private String intervalValue = "AUTO";
    private String durationValue = "\u221E";

    private MenuConfigurationService.MenuConfigurationListener proListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(final int mode, final @NonNull String key, final @NonNull String value) {
            // Only a recognised key keeps refresh true; any other key changes no field and skips
            // the UI refresh.
            boolean refresh = true;
            if ("pro_time_lapse_extension_exposure_time".equals(key)) {
                Log.debug(TAG, "exposure time value changed: " + value);
                exposureTime = value;
            } else if ("pro_time_lapse_extension_iso".equals(key)) {
                Log.debug(TAG, "iso value changed: " + value);
                iso = value;
            } else if ("pro_time_lapse_extension_metering".equals(key)) {
                Log.debug(TAG, "metering value changed: " + value);
                metering = value;
            } else if ("pro_time_lapse_extension_af".equals(key)) {
                Log.debug(TAG, "af value changed: " + value);
                af = value;
            } else if ("pro_time_lapse_extension_wb".equals(key)) {
                Log.debug(TAG, "wb value changed: " + value);
                whiteBalance = value;
            } else if ("pro_time_lapse_extension_exposure_value".equals(key)) {
                Log.debug(TAG, "ev value changed: " + value);
                exposureValue = value;
            } else {
                refresh = false;
            }
            if (refresh) {
                // The qualified this is needed because a plain this here would be the anonymous
                // listener; refreshUi posts the update to the UI thread instead of running it on
                // the calling thread.
                refreshUi(TimeLapseController.this);
            }
        }

        @Override
        public void onStoredConfigurationChanged(final int mode, final @NonNull String key, final @NonNull String value) {
            Log.debug(TAG, "onStoredConfigurationChanged");
        }
    };
    /**
     * Both listeners are built in field initializers, which run before the constructor body, so
     * they already exist when the constructor passes them to getFeatureValue; kind 0 makes
     * intervalListener call onIntervalValueChanged.
     */
    private DurationChangedListener durationListener = new DurationChangedListener(this);
    private ValueChangedListener intervalListener = new ValueChangedListener(this, 0);

    public TimeLapseController(@Nullable final UiServiceInterface uiService,
            @Nullable final MenuConfigurationService menuService) {
        this.uiService = uiService;
        this.menuService = menuService;
        if (this.uiService != null) {
            // Use ui service to set and get feature value.
            Log.debug(TAG, "Register interval and duration changed listener.");
            // Each call returns the current value and registers the listener at the same time, so
            // the fields start from the service's state rather than from the defaults above.
            intervalValue = this.uiService.getFeatureValue(FeatureId.TIME_LAPSE_INTERVAL, intervalListener);
            durationValue = this.uiService.getFeatureValue(FeatureId.TIME_LAPSE_DURATION, durationListener);
        }
        if (this.menuService != null) {
            // Control menu view title when PRO parameter value changed.
            Log.debug(TAG, "Register pro parameters value changed listener.");
            this.menuService.addMenuConfigurationListener(proListener, PRO_PARAMETER_KEYS);
        }
    }

    /**
     * Unregisters only proListener, with the same key array the constructor used, and does nothing
     * when there is no menu service.
     */
    public void onDestroy() {
        if (menuService != null) {
            Log.debug(TAG, "On destroy, unregister pro parameters value changed listener.");
            menuService.removeMenuConfigurationListener(proListener, PRO_PARAMETER_KEYS);
        }
    }

    /**
     * Update UI when pro parameters changed.
     *
     * @param controller controller
     */
    static void refreshUi(final TimeLapseController controller) {
        // Takes the same path the interval and duration handlers use, so every change refreshes
        // the title on the UI thread.
        AppUtil.runOnUiThread(() -> updateManualParameterToggle(controller));
    }

    /**
     * Sets the manual-parameter feature to one of two title strings and, when the service is a
     * UiServiceImpl, sets its auto button to match; with no UI service or an empty interval it
     * returns before changing anything.
     */
    public static void updateManualParameterToggle(final TimeLapseController controller) {
        if (controller.uiService == null) {
            Log.error(TAG, "uiService is null");
            return;
        }

        if (StringUtil.isEmptyString(controller.intervalValue)) {
            Log.error(TAG, "interval is null");
            return;
        }

        // Change layout toggle status, auto is on and off to manual.
        UiServiceImpl uiServiceImpl;
        boolean isAuto;
        if (controller.isAllAuto() && "AUTO".equals(controller.intervalValue)
                && "\u221E".equals(controller.durationValue)) {
            Log.debug(TAG, "Set manual parameter toggle title auto.");
            controller.uiService.setFeatureValue(FeatureId.TIME_LAPSE_MANUAL_PARAMETER, AppUtil.getString(2131887358));
            // Like the manual branch, a UI service of another type just returns.
            if (!(controller.uiService instanceof UiServiceImpl)) {
                return;
            }
            uiServiceImpl = (UiServiceImpl) controller.uiService;
            isAuto = true;
        } else {
            // At least one parameter is manual, set title to manual.
            Log.debug(TAG, "Set manual parameter toggle title manual.");
            controller.uiService.setFeatureValue(FeatureId.TIME_LAPSE_MANUAL_PARAMETER, AppUtil.getString(2131887359));
            if (!(controller.uiService instanceof UiServiceImpl)) {
                return;
            }
            uiServiceImpl = (UiServiceImpl) controller.uiService;
            isAuto = false;
        }
        // isAuto always matches the title set just above, so the button state and the title agree.
        uiServiceImpl.updateAutoButtonState(isAuto);
    }

    /**
     * onIntervalValueChanged
     *
     * @param controller controller
     * @param value      value
     */
    public static void onIntervalValueChanged(final TimeLapseController controller, final String value) {
        Log.debug(TAG, "Interval value changed: " + value);
        // The field is written before the refresh is posted, so the posted update reads the new
        // interval.
        controller.intervalValue = value;
        // Interval value changed, refresh manual parameter title.
        AppUtil.runOnUiThread(() -> updateManualParameterToggle(controller));
    }

    /** onDurationValueChanged
     *
     * @param controller controller
     * @param value value
     */
    public static void onDurationValueChanged(final TimeLapseController controller, final String value) {
        Log.debug(TAG, "Duration value changed: " + value);
        // As with the interval, the field is written first so the posted refresh sees the new
        // duration.
        controller.durationValue = value;
        // Duration value changed, refresh manual parameter title.
        AppUtil.runOnUiThread(() -> updateManualParameterToggle(controller));
    }

    /**
     * Returns the keep-time map's number for the stored duration string, or 0 when that string is
     * not a key in the map.
     */
    public int getDurationSeconds() {
        if (FeatureValue.getKeepTimeValueMap().keySet().contains(durationValue)) {
            return FeatureValue.getKeepTimeValueMap().get(durationValue);
        }
        return 0;
    }

    public String getExposureTime() {
        return exposureTime;
    }

    /**
     * Get interval value for operate. If exposure time shutter speed limit is larger than interval value, update
     * interval value to operate.
     *
     * @return int
     */
    public int getIntervalValue() {
        Log.debug(TAG, "Interval value: " + intervalValue + ", exposure time: " + exposureTime);
        // An interval string that is not a key in the interval map gives 0, and the exposure time
        // is never consulted.
        if (!FeatureValue.getIntervalValueMap().keySet().contains(intervalValue)) {
            Log.debug(TAG, "Return default value.");
            return 0;
        }

        // Get interval value.
        int interval = FeatureValue.getIntervalValueMap().get(intervalValue);
        int exposureLimitMicroSeconds;
        if ("AUTO".equals(exposureTime)) {
            exposureLimitMicroSeconds = 0;
        } else {
            exposureLimitMicroSeconds = ProParameterTables.getShutterSpeedMap().get(exposureTime);
        }
        // The map value is scaled by 1000 * 1000 / 30 for comparison with the shutter-speed limit;
        // for example, 30 becomes 1,000,000, so any limit of 1,000,000 or more is a conflict and
        // the interval is replaced. With "AUTO" exposure this check never runs.
        if (!"AUTO".equals(exposureTime) && interval * 1000 * 1000 / 30 <= exposureLimitMicroSeconds) {
            String logText = String.format(Locale.ENGLISH,
                    "Conflict solve, interval value %s conflict with exposure time %s", intervalValue, exposureTime);
            Log.debug(TAG, logText);
            // The replacement is a raw interval map value, not a scaled one, and it is 0 when no
            // interval is long enough.
            interval = getIntervalForExposure(exposureLimitMicroSeconds);
            String updateLogText =
                    "Conflict solve, update interval value " + interval;
            Log.debug(TAG, updateLogText);
        }
        String returnLogText = "Return interval value: " + interval;
        Log.debug(TAG, returnLogText);
        return interval;
    }

    /**
     * Returns the first interval whose duration is longer than the exposure limit.
     *
     * @param exposureLimitMicroSeconds exposureLimitMicroSeconds
     * @return int
     */
    public static int getIntervalForExposure(final int exposureLimitMicroSeconds) {
        // Stays 0 when no scaled interval exceeds the limit, so callers get 0 instead of an
        // exception.
        int interval = 0;
        Collection<Integer> values = FeatureValue.getIntervalValueMap().values();
        // Values are walked in the map's own iteration order and the loop stops at the first one
        // that fits, so the result is the smallest fit only if that order ascends; for example, a
        // limit of 2,500,000 skips 60 (2,000,000) and takes 90 (3,000,000) if 90 comes next.
        for (int value : values) {
            int intervalMicroSeconds = value * 1000 * 1000 / 30;
            if (intervalMicroSeconds > exposureLimitMicroSeconds) {
                interval = value;
                break;
            }
        }
        return interval;
    }

    /**
     * Each check compares against the field's starting value, so this is true only while all six
     * PRO values are still at, or have been set back to, those defaults.
     */
    public boolean isAllAuto() {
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
        if (!ProParameterTables.ONE.equals(whiteBalance)) {
            return false;
        }
        if (!"0".equals(exposureValue)) {
            return false;
        }
        Log.debug(TAG, "All pro parameters are auto.");
        return true;
    }
}
