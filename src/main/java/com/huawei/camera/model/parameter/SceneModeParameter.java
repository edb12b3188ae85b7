/*
 * Menu parameter for the camera scene mode, limited to the modes the device reports.
 * queryCapability has to run before set: while the support list is null every value is dropped,
 * and values outside the list are logged and ignored. apply sends the chosen mode to the camera,
 * but forces "auto" when a photo-capture intent, the small-memory feature and high pixels all
 * hold. The same three-way test picks "auto" instead of "hwauto" as the default.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

import java.util.List;

public class SceneModeParameter extends AbstractMenuParameter implements
        DeviceOperation {
    private static final String TAG = "CAMERA3_"
            + SceneModeParameter.class.getSimpleName();
    private List<String> mSupports;

    public SceneModeParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void set(String value) {
        // Every set is ignored until queryCapability has filled mSupports.
        if (mSupports == null) {
            Log.e(TAG, "mSupports not initialize.");
            return;
        }
        if (mSupports.contains(value)) {
            super.set(value);
        } else {
            Log.e(TAG, "Unsupported scene mode: " + value);
        }
    }

    @Override
    public void apply(ICamera camera) {
        if (get() == null) {
            Log.e(TAG, "get() is null in apply.");
            return;
        }
        // If the context has no CameraEntryParameter, apply sends no scene mode at all.
        CameraEntryParameter currentParameter = mCameraContext
                .getCurrentParameter(CameraEntryParameter.class);

        if (null != currentParameter) {
            // When all three checks are true, the camera gets "auto" whatever value is selected,
            // e.g. a selected "night" is not applied.
            if (currentParameter.isPhotoCaptureIntent()
                    && Util.isSmallMemoryFeature()
                    && CustomConfigurationUtil.isHighPixels()) {
                camera.setSceneMode("auto");
            } else {
                camera.setSceneMode(get());
            }
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public String getDeviceDefaultValue() {
        CameraEntryParameter currentParameter = mCameraContext
                .getCurrentParameter(CameraEntryParameter.class);
        // Uses the same three conditions as apply, so the default matches what apply would force.
        return (null != currentParameter
                && currentParameter.isPhotoCaptureIntent() && Util.isSmallMemoryFeature() && CustomConfigurationUtil
                .isHighPixels()) ? "auto"
                : "hwauto";
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Each query replaces the list; a null result makes set ignore values again.
        mSupports = camera.getSupportedSceneModes();
    }
}
