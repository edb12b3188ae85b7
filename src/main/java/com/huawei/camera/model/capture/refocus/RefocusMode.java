/*
 * Runs the refocus capture mode. On resume it starts refocus on the device, enters a fresh
 * PreviewState and shows an on-screen hint. On capture it hides the exposure ball, stores the
 * focus point, locks exposure, switches to auto focus and sends one capture request whose
 * RefocusPictureCallback gathers the burst. When saving ends, that callback calls doLastProcess,
 * which unlocks exposure and restores either the remembered manual focus value or continuous
 * focus. mFocusValue carries the manual value from onCapture to doLastProcess, so a capture has to
 * come first. Picture size lookups are redirected to the refocus-specific size parameter.
 */
package com.huawei.camera.model.capture.refocus;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.callback.PostJpegPictureCallback;
import com.huawei.camera.device.postcamera.PostCamera2;
import com.huawei.camera.device.request.CaptureAnimationDecorator;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.device.request.SimpleCaptureRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.parameter.AutoExposureLockParameter;
import com.huawei.camera.model.parameter.ExposureBallShowParameter;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.RefocusParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.FocusValueParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.parameter.menu.RefocusPictureSizeParameter;

/**
 * This class is the refocus capture mode in camera.
 */
public class RefocusMode extends CaptureMode {

    /**
     * Manual focus value parsed in onCapture and written back to the device by
     * setRefocusParameter(false, true); it stays 0 until a capture with manual focus has happened.
     */
    private int mFocusValue;

    private RefocusParameter mRefocusParameter;

    private FocusParameter mFocusParameter;

    private CaptureModeParameter mCaptureModeParameter;

    private FocusValueParameter mFocusValueParameter;

    private AutoExposureLockParameter mAutoExposureLockParameter;

    private ExposureBallShowParameter mExposureBallShowParameter;

    /**
     * Read once per instance; when true, each capture also registers its callback with the shared
     * PostJpegPictureCallback, and doLastProcess and onPause unregister it by passing null.
     */
    boolean mInPostProcess = PostCamera2.isSupported();

    /**
     * Creates the refocus capture mode.
     *
     * @param cameraContext
     *            The camera context instance
     */
    public RefocusMode(CameraContext cameraContext) {
        super(cameraContext);
        mRefocusParameter = getParameter(RefocusParameter.class);
        mFocusParameter = getParameter(FocusParameter.class);
        mCaptureModeParameter = getParameter(CaptureModeParameter.class);
        mFocusValueParameter = getParameter(FocusValueParameter.class);
        mAutoExposureLockParameter = getParameter(AutoExposureLockParameter.class);
        mExposureBallShowParameter = getParameter(ExposureBallShowParameter.class);
    }

    /**
     * Returns true as soon as the request is queued; saving and the return to preview happen later
     * in RefocusPictureCallback.
     */
    @Override
    public boolean onCapture() {

        // hide the exposure ball while capturing
        mExposureBallShowParameter.set(false);
        mCameraContext.setParameter(mExposureBallShowParameter);
        // Stores the current focus point in the refocus parameter before focus mode is changed
        // below.
        mRefocusParameter.setRefocusPoint(mFocusParameter.getFocusPoint());
        setRefocusParameter(true, false);
        if (getParameter(ManualFocusParameter.class).isManualFocus()) {
            // The stored value is a string; a non-numeric value throws NumberFormatException here,
            // before any capture request is sent.
            mFocusValue = Integer.parseInt(mFocusValueParameter.get());
        }

        // A single callback instance receives every buffer of the burst and counts them itself.
        RefocusPictureCallback pictureCallback = new RefocusPictureCallback(mCameraDevice, this);
        if (mInPostProcess) {
            PostJpegPictureCallback.instance().setRefocusPictureCallback(pictureCallback);
        }
        CaptureAnimationDecorator request = new CaptureAnimationDecorator(
                new SimpleCaptureRequest(pictureCallback, true), mCameraContext);

        DeviceManager.instance().sendRequest(request);
        return true;
    }

    /**
     * Builds one SetParameterRequest per call. A start (isStart true) locks exposure and sets
     * focus mode "auto". Otherwise exposure is unlocked and, if isManual, mFocusValue is restored
     * with the focus bar hidden; if not, "continuous-picture" focus is restored. The exposure lock
     * is added in every branch, so the focus and exposure changes reach the device in one request.
     */
    private void setRefocusParameter(boolean isStart, boolean isManual) {
        SetParameterRequest request = SetParameterRequest.obtain();
        if (isStart) {
            mAutoExposureLockParameter.set(true);
            mFocusParameter.set("auto");
            request.add(mFocusParameter);
        } else {
            mAutoExposureLockParameter.set(false);
            if (isManual) {
                mFocusValueParameter.set(String.valueOf(mFocusValue));
                mFocusValueParameter.setFocusBarShow(false);
                request.add(mFocusValueParameter);
            } else {
                mFocusParameter.set("continuous-picture");
                request.add(mFocusParameter);
            }
        }

        request.add(mAutoExposureLockParameter);
        DeviceManager.instance().sendRequest(request);
    }

    /**
     * Called from RefocusPictureCallback on the UI thread after all data is saved. It returns
     * early, leaving exposure locked and the hint unchanged, if either the manual focus parameter
     * or the focus value parameter is null.
     */
    public void doLastProcess() {
        mExposureBallShowParameter.set(false);
        mCameraContext.setParameter(mExposureBallShowParameter);
        ManualFocusParameter manualFocusParameter = getParameter(ManualFocusParameter.class);

        if (manualFocusParameter == null || mFocusValueParameter == null) {
            return;
        }
        if (manualFocusParameter.isManualFocus()) {
            setRefocusParameter(false, true);
        } else {
            setRefocusParameter(false, false);
        }
        mCaptureModeParameter.hideCaptureModeOnScreenHint(false, 2131493244);
        if (mInPostProcess) {
            PostJpegPictureCallback.instance().setRefocusPictureCallback(null);
        }
    }

    /**
     * Refocus is started on the device before super.onResume. The state is then replaced with a
     * new PreviewState, which is started immediately.
     */
    @Override
    public void onResume() {
        mRefocusParameter.startRefocusMode();
        setParameter(mRefocusParameter, false);
        super.onResume();
        mCurrentState = new PreviewState(this);
        mCurrentState.onStart();
        mCaptureModeParameter.showCaptureModeOnScreenHint(2131493244);
    }

    /**
     * Reverses onResume: shows the exposure ball, finishes refocus and clears an exposure lock
     * that is still set, for example when pausing between onCapture and doLastProcess.
     */
    @Override
    public void onPause() {

        // show the exposure ball again when leaving refocus mode
        mExposureBallShowParameter.set(true);
        mCameraContext.setParameter(mExposureBallShowParameter);
        mRefocusParameter.finishRefocusMode();
        setParameter(mRefocusParameter, true);
        // get() returns a Boolean that may be null, so it is checked before unboxing.
        if (mAutoExposureLockParameter.get() != null && mAutoExposureLockParameter.get()) {
            mAutoExposureLockParameter.set(false);
            setParameter(mAutoExposureLockParameter, true);
        }
        super.onPause();
        mCaptureModeParameter.hideCaptureModeOnScreenHint(true, 2131493244);
        if (mInPostProcess) {
            PostJpegPictureCallback.instance().setRefocusPictureCallback(null);
        }
    }

    /**
     * Burst shooting is not offered in this mode.
     */
    @Override
    public boolean supportBurst() {
        return false;
    }

    /**
     * Any request for PictureSizeParameter returns the RefocusPictureSizeParameter instance
     * instead, so code asking this mode for the generic picture size gets the refocus size.
     */
    @Override
    public <T extends Parameter> T getParameter(Class<T> paramClass) {
        if (PictureSizeParameter.class.equals(paramClass)) {
            return (T) super.getParameter(RefocusPictureSizeParameter.class);
        }
        return super.getParameter(paramClass);
    }

    /**
     * Applies the same PictureSizeParameter redirection to the current-parameter lookup.
     */
    @Override
    public <T extends Parameter> T getCurrentParameter(Class<T> paramClass) {
        if (PictureSizeParameter.class.equals(paramClass)) {
            return (T) super.getCurrentParameter(RefocusPictureSizeParameter.class);
        }
        return super.getCurrentParameter(paramClass);
    }
}
