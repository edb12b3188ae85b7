/*
 * Runs HDR capture with zero shutter lag turned off. Resume disables ZSL, registers for capture
 * events, starts a preview state and shows the HDR hint, and pause restores ZSL and hides the
 * hint. Burst is not supported, and the capture, parameter-change and set-parameter overrides only
 * delegate to CaptureMode.
 */
package com.huawei.camera.model.capture;

import android.annotation.TargetApi;
import android.os.Build;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ZslParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.util.Log;

/**
 * Controller if HDR mode is on.
 */
public class HdrMode extends CaptureMode implements CaptureEventListener {

    private static final String TAG = "CAMERA3_" + HdrMode.class.getSimpleName();

    private CaptureModeParameter mCaptureModeParameter = null;

    public HdrMode(CameraContext cameraContext) {
        super(cameraContext);
        // Read through getCurrentParameter once at construction and used for every show and hide
        // of the hint.
        mCaptureModeParameter = getCurrentParameter(CaptureModeParameter.class);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onResume() {
        Log.i(TAG, "onResume");
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
        // ZSL is switched off before the base resume runs.
        setZslOn(false);
        super.onResume();
        // An ongoing photo review state is kept; anything else becomes a new PreviewState.
        if (!(mCurrentState instanceof PhotoReviewState)) {
            mCurrentState = new PreviewState(this);
        }
        mCurrentState.onStart();
        mCaptureModeParameter.showCaptureModeOnScreenHint(2131493304);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        ((CameraListener) mCameraContext).removeCaptureEventListener(this);
        setZslOn(true);
        super.onPause();
        // Pause hides the hint with true, while onCaptureStop passes false.
        mCaptureModeParameter.hideCaptureModeOnScreenHint(true, 2131493304);
    }

    @Override
    public boolean onCapture() {
        return super.onCapture();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean viaUser) {
        super.onParameterChanged(parameter, viaUser);
    }

    @Override
    public void setParameter(Parameter parameter, boolean setDevice) {
        super.setParameter(parameter, setDevice);
    }

    @Override
    public boolean supportBurst() {
        return false;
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
        mCaptureModeParameter.hideCaptureModeOnScreenHint(false, 2131493304);
    }

    @Override
    public void onCaptureFinished() {

    }

    @Override
    public void onFakeDataReport(int dataType, int dataValue) {

    }

    private void setZslOn(boolean zslOn) {
        ZslParameter zslParameter = mCameraContext.getParameter(ZslParameter.class);
        // The XOR is true only when the current setting differs from the request, so an unchanged
        // value sends nothing. For example, with ZSL on and zslOn false, true ^ false = true, so
        // ZSL is set off and applied; if it is already off, false ^ false = false and nothing is
        // done.
        if (zslParameter.isZslOn() ^ zslOn) {
            zslParameter.setZslOn(zslOn);
            // Applied with setDevice false.
            setParameter(zslParameter, false);
        }
    }

}
