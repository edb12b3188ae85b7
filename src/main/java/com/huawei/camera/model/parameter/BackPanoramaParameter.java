/*
 * Extends the panorama parameter with view state for the back-camera panorama: a small-preview
 * flag, an animation flag, a hint id and animation info, all held here for other code to read.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.ui.component.panorama.frontPanorama.AnimationInfo;

public class BackPanoramaParameter extends PanoramaParameter {

    private static final String TAG = "CAMERA3_" + BackPanoramaParameter.class.getSimpleName();
    public static final int HINT_NOT_SHOW = -1;
    private boolean mNeedShowSmallPreview;
    private boolean mNeedShowAnimation;
    private int mHintID = 2131493255;
    private AnimationInfo mAnimationInfo;
    public BackPanoramaParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
    
    /**
     * Overridden with an empty body, so no device capability is read for this parameter.
     */
    @Override
    public void queryCapability(ICamera device) {        
        
    }

    @Override
    public void apply(ICamera device) {
        // The inherited apply runs first, then rotation 0 is sent, so 0 is the last rotation this
        // method writes.
        super.apply(device);
        device.setRotation(0);
    }

    public void setNeedShowSmallPreview(boolean needShowSmallPreview) {
        mNeedShowSmallPreview = needShowSmallPreview;
    }

    public boolean getNeedShowSmallPreview() {
        return mNeedShowSmallPreview;
    }
    
    public void setHintID(int hintID) {
        mHintID = hintID;
    }
    
    public int getHintID() {
        return mHintID;
    }
    
    public void setNeedShowAnimation(boolean needShowAnimation) {
        mNeedShowAnimation = needShowAnimation;
        // Only this setter tells listeners, passing true so the change is marked for immediate
        // device setting; the other setters store silently.
        notify(this, true);
    }
    
    public boolean getNeedShowAnimation() {
        return mNeedShowAnimation;
    }
    
    public void setAnimationInfo(AnimationInfo info) {
        mAnimationInfo = info;
    }

    public AnimationInfo getAnimationInfo() {
        return mAnimationInfo;
    }
    
}
