/*
 * Resets a camera mode's manual capture settings when the mode is attached, and reports whether
 * the function applies to a camera. On attach, ISO, exposure time, exposure compensation and
 * white-balance value are written as zero on both the capture and preview flows, and white balance
 * returns to automatic. The F-number is zeroed except for the two mode names checked. One preview
 * capture is then requested. Availability needs a professional-mode characteristic equal to 1 plus
 * a custom configuration check.
 */
package app.feature.aperture;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CustomConfigurationUtil;

/**
 * Function that resets the professional capture parameters of a mode when it is attached
 */
public final class ApertureFunction extends FunctionBase {
    /**
     * Constructor
     *
     * @param functionConfiguration function configuration
     */
    public ApertureFunction(FunctionConfiguration functionConfiguration) {
        super(null, functionConfiguration);
    }

    /**
     * Reset the capture and preview parameters of the mode
     *
     * @param mode mode to attach
     */
    @Override
    public final void attach(@NonNull Mode mode) {
        // The base attach runs before any parameter is written to the mode's flows.
        super.attach(mode);
        // Each setting is written to the capture flow and the preview flow alike, so both use the
        // same values.
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.sensorIso, 0);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.sensorIso, 0);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.sensorExposureTime, 0);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.sensorExposureTime, 0);
        // The F-number is kept only when the mode name equals one of these two names. Any other
        // mode, including one whose name is null, gets 0f.
        if (!"com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(mode.getModeName())
                && !"com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(mode.getModeName())) {
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.vaManualFNum, 0f);
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.vaManualFNum, 0f);
        }
        // Value 1 is CONTROL_AWB_MODE_AUTO in camera2, so white balance goes back to automatic.
        mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AWB_MODE, Integer.valueOf(1));
        mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AWB_MODE, Integer.valueOf(1));
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.exposureCompValue, 0f);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.exposureCompValue, 0f);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.sensorWbValue, 0);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.sensorWbValue, 0);
        // After all writes, one capture is requested on the preview flow only, with a null
        // argument.
        mode.getPreviewFlow().capture(null);
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // A boxed Byte lets an absent key come back as null, which yields false here.
        Byte supportedValue = silentCameraCharacteristics.get(
                CameraCapabilityKeys.professionalModeSupported);
        if (supportedValue != null && supportedValue == 1) {
            return CustomConfigurationUtil.isDmSupported();
        } else {
            return false;
        }
    }
}
