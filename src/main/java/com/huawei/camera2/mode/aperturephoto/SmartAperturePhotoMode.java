/*
 * Provides a smart aperture mode that reuses the aperture photo behaviour, but is hidden from the
 * mode menu and indicator and belongs to the photo mode's group. It returns to the photo mode and
 * has no photo/video switch target. It is available only on a non-front camera that passes
 * SmartAssistantUtil's check, and then only if the parent's own availability check also passes.
 */
package com.huawei.camera2.mode.aperturephoto;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SmartAssistantUtil;

import android.content.Context;

public class SmartAperturePhotoMode extends AperturePhotoMode {
    private static final String TAG = "SmartAperturePhotoMode";
    public SmartAperturePhotoMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        // The parent sets every attribute first; the lines below overwrite the ones that differ
        // for this variant.
        super.init(cameraEnvironment, pluginManagerController);
        attributes.supportedCamera = 3;
        // SmartAperture show in PhotoPage
        attributes.showInModeMenu = false;
        attributes.showModeIndicator = false;
        // Clears the video counterpart the parent set, so this variant has none.
        attributes.switchPhotoVideoMode = null;
        attributes.modeGroupName = "com.huawei.camera2.mode.photo.PhotoMode";
        attributes.modeName = SmartAperturePhotoMode.class.getName();
        attributes.backToModeName = "com.huawei.camera2.mode.photo.PhotoMode";
        attributes.modeTitleId = R.string.refuse_dim_blur;
        attributes.modeTitle = context.getString(R.string.refuse_dim_blur);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // The checks run in order, front camera first. The parent's check, which can also raise
        // the capture group size, is reached only when both earlier checks pass.
        if (CameraUtil.isFrontCamera(cameraCharacteristics)) {
            Log.d(TAG, "isAvailable: not support when front camera");
            return false;
        } else if (!SmartAssistantUtil.isSupportedSmartAssistant(cameraCharacteristics)) {
            Log.d(TAG, "isAvailable, not Supported when no master AI");
            return false;
        } else {
            return super.isAvailable(cameraCharacteristics);
        }
    }
}
