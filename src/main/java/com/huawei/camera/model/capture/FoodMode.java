/*
 * Runs food capture by switching the food parameter on while the mode is resumed and off when it
 * is paused, and shows an on-screen hint for the mode. It registers itself as a capture event
 * listener on resume, so that onCaptureStop can hide the hint, and removes itself on pause.
 */
package com.huawei.camera.model.capture;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.FoodParameter;

public class FoodMode extends CaptureMode implements CaptureEventListener {

    /**
     * Fetched once in the constructor, so each resume and pause sets the same object.
     */
    private FoodParameter mFoodParamter = null;
    private CaptureModeParameter mCaptureModeParameter = null;

    public FoodMode(CameraContext cameraContext) {
        super(cameraContext);
        mFoodParamter = getParameter(FoodParameter.class);
        mCaptureModeParameter = getParameter(CaptureModeParameter.class);
    }

    @Override
    public void onResume() {
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
        mFoodParamter.set("on");
        // On resume the change is applied with setDevice false, while onPause passes true.
        setParameter(mFoodParamter, false);
        super.onResume();
        // A photo review in progress is kept; any other state is replaced by a fresh PreviewState
        // before being started.
        if (!(mCurrentState instanceof PhotoReviewState)) {
            mCurrentState = new PreviewState(this);
        }
        mCurrentState.onStart();
        mCaptureModeParameter.showCaptureModeOnScreenHint(2131493461);
    }

    @Override
    public void onCapturePrepare() {

    }

    @Override
    public void onCaptureCanceled() {

    }

    @Override
    public void onCaptureStart() {

    }

    @Override
    public void onCaptureStop() {
        mCaptureModeParameter.hideCaptureModeOnScreenHint(false, 2131493461);
    }

    @Override
    public void onCaptureFinished() {

    }

    @Override
    public void onFakeDataReport(int dataType, int dataValue) {

    }

    @Override
    public void onPause() {
        ((CameraListener) mCameraContext).removeCaptureEventListener(this);
        mFoodParamter.set("off");
        setParameter(mFoodParamter, true);
        super.onPause();
        mCaptureModeParameter.hideCaptureModeOnScreenHint(false, 2131493461);
    }
}
