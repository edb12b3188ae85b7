/*
 * Provides a capture mode that does almost nothing: its lifecycle, focus and state hooks are
 * empty, and onCapture returns true. It reports no burst, touch focus, autofocus, stop or back
 * handling. It excludes the beauty level and picture size parameters from its parameter set and
 * suppresses change notifications for the MireNo parameters, while other parameter calls pass
 * through to CaptureMode.
 */
package com.huawei.camera.model.capture;

import android.graphics.Point;
import android.graphics.RectF;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.camera.CameraDevice;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.FrontPanoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixLevelParameter;
import com.huawei.camera.model.parameter.menu.MireNoModeParameter;
import com.huawei.camera.model.parameter.menu.MireNoParameter;

public class EmptyCaptureMode extends CaptureMode {

    public EmptyCaptureMode(CameraContext cameraContext) {
        super(cameraContext);
        // These parameters are marked ignored for this mode rather than added to its set.
        mParameters.addIgnored(PhotoBeautyLevelParameter.class);
        mParameters.addIgnored(FrontPanoBeautyLevelParameter.class);
        mParameters.addIgnored(WeltaNixLevelParameter.class);
        mParameters.addIgnored(PictureSizeParameter.class);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void setParameter(Parameter parameter, boolean setDevice) {
        super.setParameter(parameter, setDevice);
    }

    @Override
    public <T extends Parameter> T getParameter(Class<T> c) {
        // Both lookups read the parameter manager directly, so the plain and current lookups
        // return the same object for a given class.
        return mParameterManager.getParameter(c);
    }

    @Override
    public <T extends Parameter> T getCurrentParameter(Class<T> c) {
        return mParameterManager.getParameter(c);
    }

    @Override
    public boolean onCapture() {
        // Returns true, unlike EmptyCaptureState.onCapture, which returns false.
        return true;
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {

    }

    @Override
    public boolean supportBurst() {
        return false;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean viaUser) {
        super.onParameterChanged(parameter, viaUser);
    }

    @Override
    public void notifyParameterChanged(Parameter parameter, boolean viaUser) {
        // Changes to either MireNo parameter stop here and are not forwarded; every other
        // parameter goes on to the base notification.
        if (parameter instanceof MireNoParameter ||
                parameter instanceof MireNoModeParameter) {
            return;
        }
        super.notifyParameterChanged(parameter, viaUser);
    }

    @Override
    public void updateParameter() {
        super.updateParameter();
    }

    @Override
    public boolean autoFocus(CameraDevice device, boolean immediateFocus) {
        // Always false, as are stopCapture, setFocus, isTouchFocusSupported and onBackPressed
        // below.
        return false;
    }

    @Override
    public boolean stopCapture() {
        return false;
    }

    @Override
    public void setFocusPoint(Point point, boolean immediateFocus) {

    }

    @Override
    public boolean setFocus(RectF faceBoxRect) {
        return false;
    }

    @Override
    public boolean isTouchFocusSupported() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
