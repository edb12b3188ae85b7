/*
 * Sets the dual-sensor and mono-mode request parameters on a mode's preview and capture flows,
 * according to three flags fixed at construction. It is available only when the camera's
 * mono-mode-supported value appears among its available dual-primary values. onCameraOpened caches
 * that mono-mode value and apply later writes it as the dual-sensor mode, so the camera must be
 * opened before apply. The other lifecycle methods are empty.
 */
package com.huawei.camera2.function.simpleparameter;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

public class JalteRoExecutor implements FunctionExecutor {


    /**
     * When true, apply copies the cached mono-mode value into the dual-sensor mode key on both
     * flows.
     */
    private final boolean isApplyDual;
    private final boolean isApplyJalteRo;
    /**
     * Chooses 1 or 0 for the mono-mode key, and is read only when isApplyJalteRo is true.
     */
    private final boolean isSetModeOn;
    /**
     * Null until onCameraOpened runs, and still null after it if the camera reports no value.
     */
    private Byte monoSupported;


    public JalteRoExecutor(boolean isApplyDual, boolean isApplyJalteRo, boolean isSetModeOn) {
        this.isApplyDual = isApplyDual;
        this.isApplyJalteRo = isApplyJalteRo;
        this.isSetModeOn = isSetModeOn;
    }

    @Override
    public void apply(@NonNull Mode mode) {
        if (isApplyDual) {
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, monoSupported);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, monoSupported);
        }
        if (isApplyJalteRo) {
            if (isSetModeOn) {
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_MONO_MODE, (byte) 1);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_MONO_MODE, (byte) 1);
            } else {
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_MONO_MODE, (byte) 0);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_MONO_MODE, (byte) 0);
            }
        }
        // A preview capture with a null callback is issued on every call, even when both flags are
        // false and nothing was set.
        mode.getPreviewFlow().capture(null);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        Byte jalteRoSupported = characteristics.get(CameraCharacteristicsEx.HUAWEI_MONO_MODE_SUPPORTED);
        byte[] availableDualPrimary = characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_DUAL_PRIMARY);
        // If either characteristic is missing, the executor is unavailable. Example: a supported
        // value of 2 with dual-primary values {0, 2} matches on the second entry and returns true,
        // while {0, 1} has no match and returns false.
        if (jalteRoSupported != null && availableDualPrimary != null) {
            for (byte sensorMode : availableDualPrimary) {
                if (sensorMode == jalteRoSupported) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        monoSupported = characteristics.get(CameraCharacteristicsEx.HUAWEI_MONO_MODE_SUPPORTED);
    }

    @Override
    public void init(Context context, PluginContext mUiService, SharedPreferences prefs, OptionConfigurationBuilder builder) {

    }

    @Override
    public void attach(FunctionExecutor currentExecutors, Mode mode, OptionConfiguration configuration, PlatformService platformService) {

    }

    @Override
    public void detach() {

    }

    @Override
    public void prepareExecutorUi() {

    }

    @Override
    public OptionConfiguration getOptionConfiguration() {
        return null;
    }
}
