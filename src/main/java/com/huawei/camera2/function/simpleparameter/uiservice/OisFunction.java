/*
 * Provides the optical image stabilization on/off setting. Support is detected by scanning the
 * camera's available stabilization modes for the ON mode (1); set writes 1 or 0 into both capture
 * and preview flows and issues a preview capture. get falls back to "on" when restoring defaults
 * or when nothing is persisted, and the settings UI entry is built only on tablet products.
 */
package com.huawei.camera2.function.simpleparameter.uiservice;

import common.shared.util.helper.LogHelper;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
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

public class OisFunction extends FunctionBase {
    /**
     * Null characteristics or a missing mode list count as unsupported; otherwise a mode list such
     * as {0, 1} returns true once index 1 is reached.
     */
    private boolean isCameraSupport(SilentCameraCharacteristics silentCameraCharacteristics) {
        if (silentCameraCharacteristics == null) {
            return false;
        }
        int[] modes = silentCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        if (modes == null) {
            return false;
        }
        int length = modes.length;
        int index = 0;
        while (index < length) {
            // Any value other than 1 is skipped, so a camera listing only the OFF mode {0} is
            // unsupported.
            if (modes[index] != 1) {
                index++;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.OIS;
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // The device supports the feature if either the back or the front camera lists the ON
        // mode.
        return isCameraSupport(CameraUtil.getBackCameraCharacteristics()) || isCameraSupport(CameraUtil.getFrontCameraCharacteristics());
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Availability is judged from the camera in the current environment only.
        return isCameraSupport(functionEnvironmentInterface.getCharacteristics());
    }

    @Override
    public boolean set(@NonNull String value, boolean shouldPersist, boolean shouldRestart, boolean lastFlag) {
        // Only exactly "on" enables stabilization; any other string writes 0 to both flows.
        if ("on".equals(value)) {
            this.env.getMode().getCaptureFlow().setParameter(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 1);
            this.env.getMode().getPreviewFlow().setParameter(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 1);
            LogHelper.capturePreview(this.env, null);
        } else {
            this.env.getMode().getCaptureFlow().setParameter(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
            this.env.getMode().getPreviewFlow().setParameter(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
            LogHelper.capturePreview(this.env, null);
        }
        // Both branches return true, so callers cannot tell whether the value was persisted.
        if (shouldPersist) {
            persist("persist_forever", "ois_stabilization", value);
            return true;
        }
        return true;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // Disabled wins over restore-default and over the stored value.
        if (conflictParamInterface.isDisabled()) {
            return "off";
        }
        if (conflictParamInterface.isRestoreDefault()) {
            return "on";
        }
        // "on" is the fallback when nothing has been persisted yet.
        return read("persist_forever", "ois_stabilization", "on");
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // On non-tablet products no settings item is built, though set and get still work.
        if (!AppUtil.isTabletProduct()) {
            return null;
        }
        String value = "on";
        return LogHelper.withDefaultValue(value, new FixedUiElements()).add(new UiElement().setValue(value)).setIconId(R.drawable.ic_camera_setting_antishake).setTitleId(R.string.optical_image_stabilization).setViewId(R.id.feature_ois);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        String onValue = "on";
        String offValue = "off";
        return new ValueSet().setValues(Arrays.asList(onValue, offValue));
    }
}
