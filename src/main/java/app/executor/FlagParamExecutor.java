/*
 * Drives the jalteRo and dual-sensor request keys on camera models that advertise the feature.
 * isAvailable requires the advertised jalteRoSupported byte to appear in the availbaleDualPrimary
 * list. onCameraOpened captures that byte, and apply writes it and a fixed on/off jalteRo value to
 * the preview and capture flows, as selected by the constructor flags. It then always resends the
 * preview request. onCameraOpened must precede apply for the dual-sensor value to be set.
 */
package app.executor;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.simpleparameter.FunctionExecutor;
import com.huawei.camera2.utils.PluginContext;

public final class FlagParamExecutor implements FunctionExecutor {
    private final boolean alternateEnabled;
    private final boolean keyEnabled;
    private final boolean modeEnabled;
    /**
     * Null until onCameraOpened runs, or if the camera lacks the key; apply writes whatever is
     * stored here.
     */
    private Byte sessionValue;

    /**
     * hasValues enables the dualSensorMode write, hasValueArray enables the jalteRo write, and
     * isAlternate chooses 1 over 0 for jalteRo.
     */
    public FlagParamExecutor(boolean hasValues, boolean hasValueArray, boolean isAlternate) {
        this.keyEnabled = hasValues;
        this.modeEnabled = hasValueArray;
        this.alternateEnabled = isAlternate;
    }

    @Override
    public final void init(Context context, PluginContext prototype, SharedPreferences shared,
            OptionConfigurationBuilder builder) {
    }

    @Override
    public final OptionConfiguration getOptionConfiguration() {
        return null;
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        Byte jalteRo = characteristics.get(CameraCapabilityKeys.jalteRoSupported);
        byte[] modes = characteristics.get(CameraCapabilityKeys.availbaleDualPrimary);
        // If either characteristic is missing the executor is unavailable. Example: a supported
        // value of 2 with list {1, 2} returns true, while list {1, 3} returns false.
        if (!(jalteRo == null || modes == null)) {
            for (byte mode : modes) {
                if (mode == jalteRo.byteValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        this.sessionValue = characteristics.get(CameraCapabilityKeys.jalteRoSupported);
    }

    @Override
    public final void attach(FunctionExecutor executor, Mode mode, OptionConfiguration configuration,
            PlatformService platform) {
    }

    @Override
    public final void prepareExecutorUi() {
    }

    @Override
    public final void apply(@NonNull Mode mode) {
        if (this.keyEnabled) {
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.dualSensorMode, this.sessionValue);
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.dualSensorMode, this.sessionValue);
        }
        if (this.modeEnabled) {
            // jalteRo is written only when modeEnabled is set; with both flags false nothing is
            // written and only the capture below happens.
            if (this.alternateEnabled) {
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.jalteRo, (byte) 1);
                mode.getCaptureFlow().setParameter(CaptureMetadataKeys.jalteRo, (byte) 1);
            } else {
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.jalteRo, (byte) 0);
                mode.getCaptureFlow().setParameter(CaptureMetadataKeys.jalteRo, (byte) 0);
            }
        }
        // The preview capture is issued unconditionally, even when neither flag caused a write.
        mode.getPreviewFlow().capture(null);
    }

    @Override
    public final void detach() {
    }
}
