/*
 * Exposes the time-lapse interval as a persisted feature and, on each set, turns the chosen value
 * into a concrete interval that is written to both the preview and the capture flow. It keeps its
 * own copy of the PRO exposure time through a menu-service listener that is added in attach and
 * removed in detach, so the interval can be raised when the exposure would not fit. The scaling
 * and the conflict rule match TimeLapseController.getIntervalValue, and the replacement interval
 * comes from its getIntervalForExposure.
 */
package app.timelapse;

import app.ui.CaptureMetadataKeys;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.feature.aperture.ProParameterTables;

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
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Time lapse interval function
 */
public final class TimeLapseIntervalFunction extends FunctionBase {
    /**
     * Read once when the class is initialised; set multiplies it by 1000 to put the AUTO interval
     * in the same unit as the exposure limit.
     */
    public static final int                                     defaultInterval  = CameraUtilHelper.getTimeLapseDefaultInterval();
    private static final String                               TAG              = TimeLapseIntervalFunction.class.getSimpleName();
    /**
     * Stays "AUTO", meaning no exposure limit, until the listener reports a value, and it changes
     * only while the function is attached.
     */
    private String                                              exposureTime     = "AUTO";
    private MenuConfigurationService                            menuService;
    private MenuConfigurationService.MenuConfigurationListener configurationListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(final int mode, final@NonNull String key, @NonNull final String value) {
            // Only the exposure-time key changes state; it is also the only key this listener is
            // registered for.
            if ("pro_time_lapse_extension_exposure_time".equals(key)) {
                exposureTime = value;
            }
        }

        @Override
        public void onStoredConfigurationChanged(final int mode, final@NonNull String key, @NonNull final String value) {
        }
    };

    @Override
    public void attach(@NonNull final FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // env is usable only after super.attach, so this lookup must come after it; without a menu
        // service exposureTime stays "AUTO".
        menuService = env.getPlatformService().getService(MenuConfigurationService.class);
        if (menuService != null) {
            menuService.addMenuConfigurationListener(configurationListener,
                    "pro_time_lapse_extension_exposure_time");
        }
    }

    @Override
    public void detach(final boolean restore) {
        super.detach(restore);
        // The same key as in attach is passed, so later exposure changes no longer reach this
        // instance.
        if (menuService != null) {
            menuService.removeMenuConfigurationListener(configurationListener,
                    "pro_time_lapse_extension_exposure_time");
        }
    }

    @Override
    public boolean isAvailable(@NonNull final FunctionEnvironmentInterface env) {
        return true;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.TIME_LAPSE_INTERVAL;
    }

    @Override
    @Nullable
    public String get(@NonNull final ConflictParamInterface param) {
        // 1. Show as "AUTO" when the function is disabled by conflict.
        // 2. Show as "AUTO" when the function is to be restored to default.
        if (param.isDisabled() || param.isRestoreDefault()) {
            return "AUTO";
        }
        // "AUTO" is returned when nothing has been persisted yet.
        return read("persist_on_awhile", "time_lapse_interval", true, true, "AUTO");
    }

    @Override
    public boolean set(@NonNull final String value, final boolean shouldPersist, final boolean withAnimation,
                       final boolean afterMenuClosed) {
        // vibrate(based on condition)
        if (withAnimation) {
            VibrateUtil.doGearSlip();
        }

        if (shouldPersist) {
            persist("persist_on_awhile", "time_lapse_interval", true, true, value);
        }

        // interval is built in microsecond units here and divided by 1000 only when it is written
        // to the flows.
        int interval;
        if ("AUTO".equals(value)) {
            // For auto, use the default interval.
            interval = defaultInterval * 1000;
        } else {
            // For manual value, calculate interval for the setting value.
            int intervalHighSpeed = FeatureValue.getIntervalValueMap().get(value);
            // For example, a map value of 60 gives 60 * 1000 * 1000 / 30 = 2,000,000, which is
            // later written as 2000.
            interval = intervalHighSpeed * 1000 * 1000 / 30;
        }

        int exposureLimitMicroSeconds;
        if ("AUTO".equals(exposureTime)) {
            exposureLimitMicroSeconds = 0;
        } else {
            exposureLimitMicroSeconds = ProParameterTables.getShutterSpeedMap().get(exposureTime);
        }

        // With "AUTO" exposure the limit is 0, so only a non-positive interval is replaced;
        // otherwise equality also counts, so an exposure limit of 2,000,000 replaces the 2,000,000
        // interval from the example above.
        if (interval <= exposureLimitMicroSeconds) {
            String logText = String.format(Locale.ENGLISH,
                    "Conflict solve, interval value %s conflict with exposure time %s", value, exposureTime);
            Log.debug(TAG, logText);
            // The replacement is a raw map value and is rescaled the same way; if
            // getIntervalForExposure finds no fit it returns 0, and the interval becomes 0.
            int intervalHighSpeed = TimeLapseController.getIntervalForExposure(exposureLimitMicroSeconds);
            interval = intervalHighSpeed * 1000 * 1000 / 30;
            String updateLogText =
                    "Conflict solve, update interval value " + intervalHighSpeed;
            Log.debug(TAG, updateLogText);
        }

        // The user-set and the effective interval keys receive the same value in both the preview
        // and the capture flow.
        env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.timeLapseUserSetInterval,
                interval / 1000);
        env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.timeLapseUserSetInterval,
                interval / 1000);
        env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.timeLapseInterval, interval / 1000);
        env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.timeLapseInterval, interval / 1000);
        // This runs only after all four parameters have been written.
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        return true;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // Choices are the interval map's keys in its iteration order; set handles "AUTO" before
        // any map lookup, whether or not "AUTO" is among these keys.
        final ArrayList<String> intervalList = new ArrayList<String> (FeatureValue.getIntervalValueMap().keySet());

        ValueSet valueSet = new ValueSet();
        valueSet.setValues(intervalList);
        return valueSet;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull final Context context) {
        UnfixedUiElements element = new UnfixedUiElements();
        element.setIconId(2131231574).setTitleId(2131887016)
                .setViewId(2131362418);
        return element;
    }
}
