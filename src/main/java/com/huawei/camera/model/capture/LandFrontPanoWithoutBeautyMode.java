/*
 * Extends PhotoMode for front panorama in land mode without beauty. Resume sets the panorama land
 * flag and sends it with the mirror parameter in one device request. Pause clears the flag, hides
 * an on-screen tip and then pauses the base mode.
 */
package com.huawei.camera.model.capture;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.menu.MirrorParameter;
import com.huawei.camera.model.parameter.menu.PanoramaModeParameter;

public class LandFrontPanoWithoutBeautyMode extends PhotoMode {

    public LandFrontPanoWithoutBeautyMode(CameraContext cameraContext) {
        super(cameraContext);
    }

    private void applySomeParameterInLandMode(boolean isLandMode) {

        PanoramaModeParameter panorama = getParameter(PanoramaModeParameter.class);
        panorama.setLandFrontPano(isLandMode);

        SetParameterRequest request = SetParameterRequest.obtain();
        if (isLandMode) {
            MirrorParameter mirrorp = getParameter(MirrorParameter.class);
            // Mirror is included only when entering land mode.
            request.add(mirrorp);
        }
        request.add(panorama);
        DeviceManager.instance().sendRequest(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        applySomeParameterInLandMode(true);
    }

    @Override
    public void onPause() {
        applySomeParameterInLandMode(false);
        TipsParameter tipsParam = mCameraContext.getCurrentParameter(TipsParameter.class);
        // The tips parameter may be missing, in which case the hint is left alone.
        if (null != tipsParam) {
            tipsParam.hideOnScreenHint(2131493253);
        }
        super.onPause();
    }

}
