/*
 * Exposes smart zoom as an on/off setting. The value is persisted under smart_zoom_extension and
 * read back by get. Live changes go to a SmartZoomRequest that attach creates once and reuses.
 * When isOnlyPersistStatus is set, attach and set deal only with the stored value and no request
 * is made. Device support means the back or front camera supports smart zoom, while availability
 * checks the current camera.
 */
package com.huawei.camera2.function.smartzoom;

import android.content.Context;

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
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.utils.CameraUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * Function of smart zoom.
 */
public class SmartZoomFunction extends FunctionBase {
    /**
     * Created on the first full attach and not cleared on detach, so later attaches reuse it. It
     * stays null while only status is persisted.
     */
    private SmartZoomRequest smartZoomRequest;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environmentInterface) {
        super.attach(environmentInterface);
        // Persist-only instances skip the request, so set later only stores the value.
        if (isOnlyPersistStatus) {
            return;
        }
        if (smartZoomRequest == null) {
            smartZoomRequest = new SmartZoomRequest();
        }
        smartZoomRequest.attach(environmentInterface);
    }

    @Override
    public void detach(boolean keepSetting) {
        if (smartZoomRequest != null) {
            // The request is detached before super.detach runs.
            smartZoomRequest.detach();
        }
        super.detach(keepSetting);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // Disabled or restore-default conflicts force off. Otherwise the stored value is returned,
        // defaulting to off when none was saved.
        if (param.isDisabled() || param.isRestoreDefault()) {
            return "off";
        }
        return read("persist_forever", "smart_zoom_extension",
                false, false, "off");
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        return super.getConflictParams(value);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SMART_ZOOM;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements()
                .add(new UiElement().setValue("on"))
                .add(new UiElement().setValue("off"))
                .setIconId(R.drawable.ic_camera_setting_4d_tracking)
                .setTitleId(R.string.title_smart_zoom)
                .setRemarkId(R.string.remark_smart_zoom)
                .setViewId(R.id.feature_smartzoom);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // Checks the characteristics of the camera in the current environment, unlike
        // isDeviceSupport, which checks the back camera first and then the front.
        return ZoomCapabilityUtil.isSmartZoomSupported(env.getCharacteristics());
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env) {
        SilentCameraCharacteristics back = CameraUtil.getBackCameraCharacteristics();
        if (back != null && ZoomCapabilityUtil.isSmartZoomSupported(back)) {
            return true;
        }
        SilentCameraCharacteristics front = CameraUtil.getFrontCameraCharacteristics();
        return front != null && ZoomCapabilityUtil.isSmartZoomSupported(front);
    }

    @Override
    public boolean set(@NonNull String value, boolean storeValue,
                       boolean fromUiInteraction, boolean isCallingInIdle) {
        // Storing happens before the persist-only check, so the value is saved even when no
        // request runs.
        if (storeValue) {
            persist("persist_forever", "smart_zoom_extension", false, false, value);
        }
        if (isOnlyPersistStatus) {
            return true;
        }

        if (smartZoomRequest != null) {
            // The last argument is passed as false whatever isCallingInIdle is. With no request
            // yet, the value is only stored.
            smartZoomRequest.set(env, value, storeValue, fromUiInteraction, false);
        }
        return true;
    }
}
