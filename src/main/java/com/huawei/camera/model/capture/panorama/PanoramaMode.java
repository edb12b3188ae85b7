/*
 * Capture mode that routes user and device events into the current panorama capture state and into
 * the backend held in mPanoramaInterface. A capture press goes to the current state, which can
 * start or stop the backend through algoStart and algoStop. Backend callbacks for stopped,
 * finished and canceled are forwarded to the current state, which switches states through getState
 * and mPanoramaStateFactory. Exposure and white-balance locks are sent to the device as separate
 * one-parameter requests. mPanoramaInterface and mPanoramaStateFactory are not assigned in this
 * class, so they must be set before any method that uses them is called.
 */
package com.huawei.camera.model.capture.panorama;

import android.hardware.Camera;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.parameter.AutoExposureLockParameter;
import com.huawei.camera.model.parameter.AutoWhiteBalanceLockParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.FlashParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyParameter;
import com.huawei.camera.model.parameter.menu.ScopeParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixParameter;
import com.huawei.camera.util.Log;

/**
 * 
 * Describer Panorama mode has a group parameters and command, the widget
 * changed, the parameters has changed accordingly.
 */
public class PanoramaMode extends CaptureMode implements PanoramaEventListener {
    private static final String TAG = "CAMERA3_" + PanoramaMode.class.getSimpleName();
    protected PanoramaInterface mPanoramaInterface;
    protected PanoramaStateFactory mPanoramaStateFactory;

    public PanoramaMode(CameraContext cameraContext) {
        super(cameraContext);
        // These three menu parameters are marked as ignored while this mode is active.
        mParameters.addIgnored(ScopeParameter.class);
        mParameters.addIgnored(PhotoBeautyParameter.class);
        mParameters.addIgnored(WeltaNixParameter.class);
    }

    public void onOrientationChanged(int orientation) {
        mPanoramaInterface.onOrientationChanged(orientation);
    }

    public boolean allRequestHasBeenTaken() {
        return true;
    }

    @Override
    public void onPause() {
        // After the base pause, the current state is interrupted with fromBackPressed false. A
        // capturing state then interrupts the backend and notifies the device, and a preview state
        // stops itself. The cast assumes mCurrentState is a PanoramaCaptureState.
        super.onPause();
        ((PanoramaCaptureState) mCurrentState).onInterrupt(false);
        // Clears the flash parameter's temporary status by setting it to null.
        mCameraContext.getParameter(FlashParameter.class).setTempStatus(null);
    }

    @Override
    public boolean onCapture() {
        // The flag stays false until onPanoramaFinished sets it. The state's own result is
        // discarded, and this method always returns true.
        mIsCaptureFinished = false;
        mCurrentState.onCapture();
        return true;
    }

    public void notifyCaptureStop() {
        // When no camera device is attached, the device notification is skipped.
        if (mCameraDevice != null) {
            mCameraDevice.notifyCaptureStop();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only panorama states decide. PanoramaCapturingState and PanoramaSavingState return true
        // and consume the back press; PanoramaPreviewState returns false.
        if (mCurrentState instanceof PanoramaCaptureState) {
            return ((PanoramaCaptureState) mCurrentState).onInterrupt(true);
        }
        return false;
    }

    @Override
    public boolean stopCapture() {
        // This acts only in the capturing state, whose onCapture calls algoStop before the device
        // is told capture stopped. The method always returns false.
        if (mCurrentState instanceof PanoramaCapturingState) {
            mCurrentState.onCapture();
            notifyCaptureStop();
        }
        return false;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean sendImmediately) {
        // Orientation and display events are intercepted only while a panorama state is current. A
        // handled event returns early and never reaches the base class.
        if (mCurrentState != null && mCurrentState instanceof PanoramaCaptureState) {
            if (parameter instanceof ScreenOrientationParameter) {
                onOrientationChanged(((ScreenOrientationParameter) parameter).get().intValue());
                return;
            } else if (parameter instanceof UiDisplayEventParameter && null != mCameraDevice) {
                int displayEvent = ((UiDisplayEventParameter) parameter).get().intValue();
                // Only display event value 4 calls onFocusLost, which in the capturing state ends
                // capture through stopCapture. Any other value falls through to the base handling.
                if (displayEvent == 4) {
                    ((PanoramaCaptureState) mCurrentState).onFocusLost();
                    return;
                }
            }
        }
        super.onParameterChanged(parameter, sendImmediately);
    }

    @Override
    public boolean supportBurst() {
        return false;
    }

    @Override
    public void setParameter(Parameter parameter, boolean sendImmediately) {
        super.setParameter(parameter, sendImmediately);
    }

    public boolean algoStart() {
        // Returns the backend's own result. PanoramaPreviewState moves to the capturing state only
        // when this is true.
        return mPanoramaInterface.onCapture();
    }

    public void algoStop() {
        mPanoramaInterface.closeAlgo();
    }

    @Override
    public void onPanoramaStopped() {
        Log.d(TAG, "[Panorama]onPanoramaStopped");
        ((PanoramaCaptureState) mCurrentState).onPanoramaStopped();
    }

    @Override
    public void onPanoramaFinished() {
        // The flag is set before the state callback runs; in the saving state that callback
        // switches back to preview. The device is told capture finished only after the switch.
        mIsCaptureFinished = true;
        Log.d(TAG, "[Panorama]onPanoramaFinished");
        ((PanoramaCaptureState) mCurrentState).onPanoramaFinished();
        mCameraDevice.notifyCaptureFinished(true);
    }

    @Override
    public void onPanoramaCanceled() {
        Log.d(TAG, "[Panorama]onPanoramaCanceled");
        ((PanoramaCaptureState) mCurrentState).onPanoramaCanceled();
    }

    @Override
    public void onCaptureAvailable() {
    }
    
    @Override
    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback callback) {
        // Requests for QR-code preview frames are refused in this mode.
        return false;
    }

    public void onInterrupt() {
        mPanoramaInterface.onInterrupt();
    }

    public void setAutoExposureLock(boolean lock) {
        // Sets the lock on this mode's parameter and sends it alone in a new request through
        // DeviceManager.
        AutoExposureLockParameter param = getParameter(AutoExposureLockParameter.class);
        param.set(lock);
        SetParameterRequest request = SetParameterRequest.obtain();
        request.add(param);
        DeviceManager.instance().sendRequest(request);
    }

    public void setAutoWhiteBalanceLock(boolean lock) {
        AutoWhiteBalanceLockParameter param = getParameter(AutoWhiteBalanceLockParameter.class);
        param.set(lock);
        SetParameterRequest request = SetParameterRequest.obtain();
        request.add(param);
        DeviceManager.instance().sendRequest(request);
    }

    public PanoramaCaptureState getState(Class<?> clazz) {
        // Looks up the state instance by class from mPanoramaStateFactory, passing this mode as
        // the parent.
        return mPanoramaStateFactory.getState(this, clazz);
    }
}
