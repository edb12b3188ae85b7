/*
 * Offers optical image stabilization as an on/off feature, available when a camera's
 * characteristics list the ON stabilization mode. set writes the matching mode to both capture and
 * preview requests, calls SharedSteps.capturePreviewFlow, and persists the value only when
 * updateHal is true. get returns the stored value, defaulting to "on".
 */
package app.function;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;

import java.util.Arrays;

import unnamed.PathJoiner;

public final class OisFunction extends FunctionBase {
    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.OIS;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Only tablets get a UI element; other devices get none, which does not affect
        // isDeviceSupport or isAvailable.
        if (!AppUtil.isTabletProduct()) {
            return null;
        }
        return PathJoiner.addValue("on", new FixedUiElements())
                .add(new UiElement().setValue("on"))
                .setIconId(2131231602)
                .setTitleId(2131887331)
                .setViewId(2131362357);
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env) {
        // Supported if either the back or the front camera lists the ON mode; isAvailable then
        // checks only the current camera.
        return isOisSupported(CameraUtil.getBackCameraCharacteristics())
                || isOisSupported(CameraUtil.getFrontCameraCharacteristics());
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        return isOisSupported(env.getCharacteristics());
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Override
    public boolean set(@NonNull String value, boolean updateHal,
                       boolean updateRepeat, boolean persist) {
        // Any value other than "on" writes 0, the platform's stabilization OFF constant, to both
        // request flows.
        if ("on".equals(value)) {
            env.getMode().getCaptureFlow().setParameter(
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON);
            env.getMode().getPreviewFlow().setParameter(
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON);
        } else {
            env.getMode().getCaptureFlow().setParameter(
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
            env.getMode().getPreviewFlow().setParameter(
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
        }
        // Applied before persisting, so requests change even when updateHal is false; set always
        // returns true.
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        if (updateHal) {
            persist("persist_forever", "ois_stabilization", value);
        }
        return true;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Disabled reads as "off". A restore-default request, or a missing stored value, both give
        // "on".
        if (conflictParam.isDisabled()) {
            return "off";
        }
        if (conflictParam.isRestoreDefault()) {
            return "on";
        }
        return read("persist_forever", "ois_stabilization", "on");
    }

    /**
     * Scans the advertised stabilization modes for ON; null characteristics or a null mode array
     * mean unsupported.
     */
    private static boolean isOisSupported(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }

        int[] modes = characteristics.get(
                CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        if (modes != null) {
            for (int mode : modes) {
                if (mode == CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                    return true;
                }
            }
        }
        return false;
    }
}
