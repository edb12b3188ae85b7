/*
 * Front-camera panorama parameter that, on apply, also gives the camera a JPEG rotation derived
 * from the current screen orientation and camera id. It holds UI state for the front panorama:
 * whether to show an animation, the animation info, and a hint id. Changing the animation flag
 * notifies listeners at once. The other setters only store their values.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.ui.component.panorama.frontPanorama.AnimationInfo;
import com.huawei.camera.util.CameraUtil;

/**
 * Front camera panorama parameter; also applies the jpeg rotation for the current camera.
 */

public class FrontPanoramaParameter extends PanoramaParameter {
    private static final String TAG = "CAMERA3_" + FrontPanoramaParameter.class.getSimpleName();
    private boolean mNeedShowAnimation;
    private AnimationInfo mAnimationInfo;
    /**
     * Default hint id, kept until setHintID replaces it.
     */
    private int mHintID = 2131493250;

    public FrontPanoramaParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        super.apply(camera);
        // Orientation falls back to 0 when no ScreenOrientationParameter is present, so rotation
        // is still computed.
        int orientation = 0;
        ScreenOrientationParameter parameter = mCameraContext.
                getCurrentParameter(ScreenOrientationParameter.class);
        if (parameter != null) {
            orientation = parameter.get();
        }
        CameraIdParameter cameraIdParameter = mCameraContext.getCurrentParameter(CameraIdParameter.class);
        if (cameraIdParameter != null) {
            String cameraId = cameraIdParameter.get();
            // Rotation is set only when a camera id exists. Integer.parseInt throws
            // NumberFormatException if the id is not a decimal integer.
            if (cameraId != null) {
                int cameraPreferedRotation = CameraUtil.getJpegRotation(orientation, Integer.parseInt(cameraId));
                camera.setRotation(cameraPreferedRotation);
            }
        }
    }

    /**
     * Set whether the animation should be shown and notify listeners.
     */
    public void setNeedShowAnimation(boolean needShowAnimation) {
        mNeedShowAnimation = needShowAnimation;
        // Passes true, so listeners are asked to apply the change to the device immediately.
        notify(this, true);
    }

    /**
     * Query whether the animation should be shown.
     */
    public boolean getNeedShowAnimation() {
        return mNeedShowAnimation;
    }

    public void setAnimationInfo(AnimationInfo info) {
        mAnimationInfo = info;
    }

    public AnimationInfo getAnimationInfo() {
        return mAnimationInfo;
    }

    public void setHintID(int id) {
        mHintID = id;
    }

    public int getHintID() {
        return mHintID;
    }
}
