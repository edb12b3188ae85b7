/*
 * Extends BeautyMode for front panorama in land mode and uses the front panorama beauty level. On
 * resume or pause it sends one device request that turns the beauty switch and the panorama land
 * flag on or off together. Generic beauty level lookups are redirected to the front panorama
 * level.
 */
package com.huawei.camera.model.capture;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.AbstractBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.FrontPanoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.MirrorParameter;
import com.huawei.camera.model.parameter.menu.PanoramaModeParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixLevelParameter;

public class LandFrontPanoMode extends BeautyMode {

    public LandFrontPanoMode(CameraContext cameraContext) {
        super(cameraContext);
        mParameters.add(FrontPanoBeautyLevelParameter.class);
        mParameters.add(PhotoBeautyParameter.class);// Beauty switch
        mParameters.addIgnored(PhotoBeautyLevelParameter.class);
        mParameters.addIgnored(WeltaNixLevelParameter.class);
    }

    @Override
    public <T extends Parameter> T getParameter(Class<T> c) {
        T value = null;
        // Requests for the abstract beauty level are answered with the front panorama level; the
        // inner call passes the concrete class, so it falls through to the base lookup instead of
        // recursing again.
        if (AbstractBeautyLevelParameter.class.equals(c)) {
            value = (T) getParameter(FrontPanoBeautyLevelParameter.class);
        } else {
            value = super.getParameter(c);
        }

        return value;
    }

    private void applySomeParameterInLandMode(boolean isLandMode) {
        String mirror = isLandMode ? "on" : "off";
        PhotoBeautyParameter beauty = getParameter(PhotoBeautyParameter.class);
        // The beauty switch is set to on in land mode and off otherwise.
        beauty.set(mirror);

        PanoramaModeParameter panorama = getParameter(PanoramaModeParameter.class);
        panorama.setLandFrontPano(isLandMode);

        SetParameterRequest request = SetParameterRequest.obtain();
        if (isLandMode) {
            MirrorParameter mirrorp = getParameter(MirrorParameter.class);
            // The mirror parameter is sent only when entering land mode, not when leaving it.
            request.add(mirrorp);
        }
        request.add(beauty);
        request.add(panorama);
        DeviceManager.instance().sendRequest(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume runs the base resume first and then enters land mode, while pause leaves land
        // mode before the base pause.
        applySomeParameterInLandMode(true);
    }

    @Override
    public void onPause() {
        applySomeParameterInLandMode(false);
        super.onPause();
    }

}
