/*
 * Drives one camera through the device layer. Camera work is wrapped as requests (open, close,
 * parameter batches, preview start and stop, autofocus cancel, preview callbacks) and handed to
 * the DeviceManager singleton. Capture, focus and state events are forwarded to the owning
 * CameraDevice. Parameter values come from the CameraManager taken from the device's context, so
 * each batch carries whatever that manager holds at the moment it is built. startPreview is the
 * heaviest path: it recomputes the preview size, decides zero shutter lag and zoom, sends one
 * large parameter batch and only then starts the preview. A single class-wide startup thread is
 * created and cleared through synchronized static methods.
 */
package com.huawei.camera.model.camera;

import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.ConditionVariable;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.FlipController;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.CancelAutoFocusRequest;
import com.huawei.camera.device.request.CancelPreviewCallbackRequest;
import com.huawei.camera.device.request.CloseRequest;
import com.huawei.camera.device.request.OpenRequest;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.device.request.SetPreviewCallBackRequest;
import com.huawei.camera.device.request.StartPreviewRequest;
import com.huawei.camera.device.request.StopPreviewRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.CapturePrepareParameter;
import com.huawei.camera.model.parameter.DisplayOrientationParameter;
import com.huawei.camera.model.parameter.FaceDetectionParameter;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.HwCameraFlagParameter;
import com.huawei.camera.model.parameter.JpegQualityParameter;
import com.huawei.camera.model.parameter.MeteringParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.RecordingHintParameter;
import com.huawei.camera.model.parameter.SceneModeParameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.TargetDetectionParameter;
import com.huawei.camera.model.parameter.ZslParameter;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;
import com.huawei.camera.model.parameter.menu.BrightnessParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.ContrastParameter;
import com.huawei.camera.model.parameter.menu.DualCameraParameter;
import com.huawei.camera.model.parameter.menu.EffectParameter;
import com.huawei.camera.model.parameter.menu.ExposureCompensationParameter;
import com.huawei.camera.model.parameter.menu.ExposureModesParameter;
import com.huawei.camera.model.parameter.menu.FlashParameter;
import com.huawei.camera.model.parameter.menu.FocusLockedParameter;
import com.huawei.camera.model.parameter.menu.HDRMovieParameter;
import com.huawei.camera.model.parameter.menu.ImageProcessParameter;
import com.huawei.camera.model.parameter.menu.IsoParameter;
import com.huawei.camera.model.parameter.menu.LocationParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.model.parameter.menu.PanoramaModeParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.parameter.menu.PreviewFrameRateParameter;
import com.huawei.camera.model.parameter.menu.SaturationParameter;
import com.huawei.camera.model.parameter.menu.VideoSizeParameter;
import com.huawei.camera.model.parameter.menu.VideoStabilizerParameter;
import com.huawei.camera.model.parameter.menu.WhiteBalanceParameter;
import com.huawei.camera.model.parameter.menu.WideApertureParameter;
import com.huawei.camera.model.parameter.menu.ZoomParameter;
import com.huawei.camera.opengl.CameraScreenNail;
import com.huawei.camera.opengl.GLRootView;
import com.huawei.camera.ui.menu.EffectLevelParameter;
import com.huawei.camera.util.Log;

/**
 * Each instance is bound to one CameraDevice and one camera id for its whole life.
 */
public class CameraOperator {
    private static final String TAG = "CAMERA3_" + CameraOperator.class.getSimpleName();

    private CameraManager mCameraManager;
    private CameraDevice mCameraDevice;
    private CameraErrorCallback mCameraErrorCallback;
    /**
     * Static, so it is shared by every operator. It is non-null while a startup thread runs, and
     * onStartupThreadFinished sets it back to null.
     */
    private static CameraStartupThread mCameraStartUpThread = null;

    public CameraOperator(CameraDevice device, int cameraID) {
        mCameraDevice = device;
        mCameraId = cameraID;
        // The cast requires the device's context to be a CameraManager; every parameter lookup in
        // this class goes through it.
        mCameraManager = (CameraManager) mCameraDevice.getCameraContext();
        // One error callback serves both the open and the start-preview requests, so its success
        // flag reflects whichever of them ran last.
        mCameraErrorCallback = new CameraErrorCallback(mCameraManager);
    }

    public boolean openCamera() {
        OpenRequest openRequest = new OpenRequest(mCameraId, mCameraErrorCallback);
        DeviceManager.instance().sendRequest(openRequest);
        // The result is whatever the shared error callback reports once sendRequest returns.
        return mCameraErrorCallback.isSuccessfull();
    }

    public void closeCamera() {
        CloseRequest closeRequest = new CloseRequest();
        DeviceManager.instance().sendRequest(closeRequest);
    }

    private void enableGLRootView() {
        GLRootView glRootView = (GLRootView) mCameraManager.getActivity()
                .findViewById(R.id.gl_root_view);
        glRootView.enable();
        glRootView.unfreeze();
    }

    public void startPreview() {
        // A paused manager must not restart the preview; returning here leaves the GL view and all
        // parameters untouched.
        if (mCameraManager.isPaused()) {
            Log.w(TAG, "CameraOperator call startPreview mCameraManager.isPaused()");
            return;
        }
        // The GL root view is enabled and unfrozen before any parameter or start request goes out.
        enableGLRootView();
        // Collects most parameters so they reach the device in one request, sent before the
        // start-preview request.
        SetParameterRequest request = SetParameterRequest.obtain();
        // With the vendor picture-size list, image processing is sent alone, ahead of the batch,
        // and picture sizes are refreshed only after that send. Otherwise image processing simply
        // joins the main batch.
        if (mCameraManager.getParameter(PictureSizeParameter.class).isHuaweiPictureSizesSupported()) {
            SetParameterRequest imageProcessRequest = SetParameterRequest.obtain();
            imageProcessRequest.add(mCameraManager.getParameter(ImageProcessParameter.class));
            DeviceManager.instance().sendRequest(imageProcessRequest);
            Log.d(TAG, "imageProcessRequest VALUE:" + mCameraManager.getParameter(ImageProcessParameter.class).get());
            mCameraManager.getParameterManager().refreshParameters(false, PictureSizeParameter.class);
        } else {
            request.add(mCameraManager.getParameter(ImageProcessParameter.class));
        }
        CaptureModeParameter captureModeParameter = mCameraManager
                .getParameter(CaptureModeParameter.class);
        // The preview size is recomputed from the video size in video mode and from the picture
        // size otherwise, before it is added to the batch.
        AbstractMenuParameter pictureOrVideoSizeParameter = captureModeParameter.isVideoMode() ?
                mCameraManager.getParameter(VideoSizeParameter.class)
                : mCameraManager.getParameter(PictureSizeParameter.class);
        mCameraManager.getParameter(PreviewSizeParameter.class).onParameterChanged(
                pictureOrVideoSizeParameter, false);
        Log.d(TAG, "PictureSize VALUE:" + mCameraManager.getParameter(PictureSizeParameter.class).get());

        request.add(mCameraManager.getParameter(PreviewSizeParameter.class));
        request.add(mCameraManager.getParameter(DisplayOrientationParameter.class));
        request.add(mCameraManager.getParameter(FocusParameter.class));
        request.add(mCameraManager.getParameter(CameraScreenNailParameter.class));
        request.add(mCameraManager.getParameter(EffectParameter.class));
        request.add(mCameraManager.getParameter(EffectLevelParameter.class));
        request.add(mCameraManager.getParameter(RecordingHintParameter.class));
        request.add(mCameraManager.getParameter(HDRMovieParameter.class));
        request.add(mCameraManager.getParameter(VideoStabilizerParameter.class));
        request.add(mCameraManager.getParameter(PreviewFrameRateParameter.class));
        request.add(mCameraManager.getParameter(VideoSizeParameter.class));
        request.add(mCameraManager.getParameter(PictureSizeParameter.class));
        request.add(mCameraManager.getParameter(SceneModeParameter.class));
        request.add(mCameraManager.getParameter(DualCameraParameter.class));

        request.add(mCameraManager.getParameter(WideApertureParameter.class));
        request.add(mCameraManager.getParameter(PanoramaModeParameter.class));
        request.add(mCameraManager.getParameter(JpegQualityParameter.class));
        request.add(mCameraManager.getParameter(HwCameraFlagParameter.class));

        request.add(mCameraManager.getParameter(ExposureCompensationParameter.class));
        request.add(mCameraManager.getParameter(SaturationParameter.class));
        request.add(mCameraManager.getParameter(ContrastParameter.class));
        request.add(mCameraManager.getParameter(BrightnessParameter.class));
        request.add(mCameraManager.getParameter(IsoParameter.class));
        request.add(mCameraManager.getParameter(WhiteBalanceParameter.class));
        request.add(mCameraManager.getParameter(ExposureModesParameter.class));

        // The entry parameter is read with getCurrentParameter, unlike the other lookups here.
        CameraEntryParameter cameraEntryParameter = mCameraManager
                .getCurrentParameter(CameraEntryParameter.class);
        ZslParameter zslParameter = mCameraManager
                .getParameter(ZslParameter.class);
        SceneModeParameter sceneMode = mCameraManager
                .getParameter(SceneModeParameter.class);
        HDRMovieParameter hdrMovieParameter = mCameraManager.getParameter(HDRMovieParameter.class);
        // Zero shutter lag is turned off if any of five conditions holds: an external capture
        // intent, the front-facing id without flip-sensor support, scene mode "hdr", slow-shutter
        // mode, or HDR movie "on". For example, a normal launch on another camera with scene
        // "auto" and HDR movie "off" gets ZSL on; the same with scene "hdr" gets it off.
        if (cameraEntryParameter.isExternalCaptureIntent() ||
                (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && !FlipController.isSupportFlipSensor())
                || "hdr".equals(sceneMode.get())
                || captureModeParameter.isSlowShutterMode()
                || "on".equals(hdrMovieParameter.get())) {
            zslParameter.setZslOn(false);
        } else {
            zslParameter.setZslOn(true);
        }
        request.add(zslParameter);
        ZoomParameter zoomParameter = mCameraManager.getParameter(ZoomParameter.class);
        // Modes that require zero zoom reset the stored zoom so the reset value is what gets sent.
        if (captureModeParameter.isZoomZeroMode()) {
            zoomParameter.resetValue();
        }
        request.add(zoomParameter);

        CapturePrepareParameter capturePrepareParameter = mCameraManager.getParameter(CapturePrepareParameter.class);
        // The capture-prepare parameter may be absent; it joins the batch only when reset()
        // reports true.
        if (capturePrepareParameter != null) {
            if (capturePrepareParameter.reset()) {
                request.add(capturePrepareParameter);
            }
        }

        // All collected parameters go out in this single request, ahead of the start-preview
        // request.
        DeviceManager.instance().sendRequest(request);

        ((CameraActivity) mCameraManager.getActivity()).addFirstFrameDrawnListener();
        // The one-shot first-frame listener is attached to the screen-nail parameter and the field
        // is cleared. A later startPreview registers nothing new unless setFirstFrameListener is
        // called again.
        if (null != mFirstFrameListener) {
            CameraScreenNailParameter cameraScreenNailParameter = mCameraManager.getParameter(CameraScreenNailParameter.class);
            if (null != cameraScreenNailParameter) {
                cameraScreenNailParameter.addOneTimeOnFrameDrawnListener(mFirstFrameListener);
            }
            mFirstFrameListener = null;
        }

        // Starting the preview is the last step and reports through the shared error callback.
        StartPreviewRequest startPreviewRequest = new StartPreviewRequest(mCameraErrorCallback);
        DeviceManager.instance().sendRequest(startPreviewRequest);
    }

    public void stopPreview() {
        StopPreviewRequest stopPreviewRequest = new StopPreviewRequest();
        DeviceManager.instance().sendRequest(stopPreviewRequest);
    }

    /**
     * Screen orientation and location are sent before the device captures, so they are current for
     * this shot. The result comes from the device's _onCapture.
     */
    public boolean capture() {
        SetParameterRequest setParameterRequest = SetParameterRequest.obtain();
        setParameterRequest.add(mCameraManager.getParameter(ScreenOrientationParameter.class));
        setParameterRequest.add(mCameraManager.getParameter(LocationParameter.class));
        DeviceManager.instance().sendRequest(setParameterRequest);
        return mCameraDevice._onCapture();
    }

    public void onParameterChanged(Parameter parameter, boolean immediate) {
        mCameraDevice._onParameterChanged(parameter, immediate);
    }

    public void setParameter(Parameter p, boolean immediate) {
        mCameraDevice._setParameter(p, immediate);
    }

    public void notifyParameterChanged(Parameter p, boolean immediate) {
        mCameraDevice._notifyParameterChanged(p, immediate);
    }

    public boolean stopCapture() {
        return mCameraDevice._stopCapture();
    }

    public void onCameraOpened() {
        mCameraDevice.onCameraOpened();
    }

    public void onCapturePrepare() {
        mCameraDevice.onCapturePrepare();
    }

    public void onCaptureStart() {
        mCameraDevice.onCaptureStart();
    }

    public void onCaptureStop() {
        mCameraDevice.onCaptureStop();
    }

    public void onCaptureFinished() {
        mCameraDevice.onCaptureFinished();
    }

    public boolean autoFocus(boolean isFromTouch) {
        return mCameraDevice._autoFocus(isFromTouch);
    }

    public void cancelAutoFocus() {
        // Cancelling is skipped in manual focus and while focus is locked, so neither the focus
        // mode nor the device's focus state changes then.
        ManualFocusParameter mManualFocusParameter = mCameraManager.getParameter(ManualFocusParameter.class);
        if (mManualFocusParameter != null && mManualFocusParameter.isManualFocus()) {
            return;
        }
        FocusLockedParameter focusLockedParameter = mCameraManager.getParameter(FocusLockedParameter.class);
        if (focusLockedParameter != null && focusLockedParameter.isFocusLocked()) {
            return;
        }
        FocusParameter focusParam = mCameraManager.getParameter(FocusParameter.class);
        // Without a focus parameter, only an error is logged: no cancel request is sent and no
        // focus-stop is reported.
        if (focusParam == null) {
            Log.e(TAG, "focus not initialize");
        } else {
            boolean needSetParam = false;
            // A set-parameter request is sent only when resetFocusMode reports a change, so an
            // unchanged mode costs no extra request.
            if (focusParam.resetFocusMode()) {
                needSetParam = true;
            }
            if (needSetParam) {
                SetParameterRequest setParametersRequest = SetParameterRequest.obtain();
                setParametersRequest.add(focusParam);
                DeviceManager.instance().sendRequest(setParametersRequest);
            }
            // The cancel goes to the device first, and then the CameraDevice is told that
            // autofocus stopped.
            CancelAutoFocusRequest cancelAutoFocusRequest = new CancelAutoFocusRequest();
            DeviceManager.instance().sendRequest(cancelAutoFocusRequest);
            mCameraDevice.onAutoFocusStop();
        }
    }

    public void resetFocusArea() {
        CaptureModeParameter captureModeParameter = mCameraManager
                .getParameter(CaptureModeParameter.class);
        // Pro mode keeps the user's focus and metering areas untouched.
        if (captureModeParameter != null && captureModeParameter.isProMode()) {
            return;
        }

        boolean needSetParam = false;
        FaceDetectionParameter faceDetectionParameter = mCameraManager
                .getParameter(FaceDetectionParameter.class);
        FocusParameter focusParam = mCameraManager.getParameter(FocusParameter.class);
        // The focus area is kept while a face is detected; metering is reset regardless.
        if (!faceDetectionParameter.isFaceExists()) {
            needSetParam = focusParam.reset();
        }

        MeteringParameter meteringParameter = mCameraManager.getParameter(MeteringParameter.class);
        boolean isMeteringReset = meteringParameter.reset();

        // Whichever resets reported a change go out in one request; nothing is sent if neither
        // changed.
        if (needSetParam || isMeteringReset) {
            SetParameterRequest setParametersRequest = SetParameterRequest.obtain();
            if (isMeteringReset) {
                setParametersRequest.add(meteringParameter);
            }
            if (needSetParam) {
                setParametersRequest.add(focusParam);
            }
            DeviceManager.instance().sendRequest(setParametersRequest);
        }
    }

    public void onAutoFocusStart(Point point) {
        mCameraDevice.onAutoFocusStart(point);
    }

    public void startFaceDetection(boolean doFaceDetection) {
        faceDetectionOperate("on", doFaceDetection);
    }

    public void stopFaceDetection(boolean doFaceDetection) {
        faceDetectionOperate("off", doFaceDetection);
    }

    public void startTargetDetection() {
        targetDetectionOperate(TargetDetectionParameter.OPERATOR.START);
    }

    public void removeTarget() {
        targetDetectionOperate(TargetDetectionParameter.OPERATOR.REMOVE_TARGET);
    }

    public void stopTargetDetection() {
        targetDetectionOperate(TargetDetectionParameter.OPERATOR.STOP);
    }

    private void targetDetectionOperate(TargetDetectionParameter.OPERATOR operator) {
        TargetDetectionParameter parameter = mCameraManager
                .getCurrentParameter(TargetDetectionParameter.class);
        // Nothing is sent unless the parameter exists, has a value and is supported.
        if (parameter == null || parameter.get() == null || !parameter.isSupported()) {
            return;
        }
        String state = parameter.get();
        // The operator is applied only while target detection is "on"; in any other state the call
        // does nothing.
        if ("on".equals(state)) {
            parameter.setOperator(operator);
            SetParameterRequest parametersRequest = SetParameterRequest.obtain();
            parametersRequest.add(parameter);
            DeviceManager.instance().sendRequest(parametersRequest);
        }
    }

    private void faceDetectionOperate(String state, boolean doFaceDetection) {
        FaceDetectionParameter parameter = mCameraManager
                .getCurrentParameter(FaceDetectionParameter.class);
        // A missing parameter or null value ends the call without any change.
        if (parameter == null || parameter.get() == null) {
            return;
        }
        // The state is written when it is supported and differs, or whenever doFaceDetection is
        // true, even if unsupported or unchanged. For example, requesting "on" while already "on"
        // with doFaceDetection false does nothing, and with true it sets "on" again immediately.
        if ((parameter.isSupported() && !parameter.get().equals(state)) || doFaceDetection) {
            parameter.set(state);
            mCameraManager.setParameter(parameter, true);
        }
    }

    public CameraContext getCameraContext() {
        return mCameraManager;
    }

    public CameraDevice getCameraDevice() {
        return mCameraDevice;
    }

    public void setFocusPoint(Point point, boolean doFocusOrMetering) {
        mCameraDevice.setFocusPoint(point, doFocusOrMetering);
    }

    public boolean isTouchFocusSupported() {
        return mCameraDevice.isTouchFocusSupported();
    }

    private int mCameraId;

    public void onFirstPreviewStarted() {
        mCameraDevice.onFirstPreviewStarted();
    }

    /**
     * Only one startup thread may exist at a time; a second call while one runs logs a warning and
     * starts nothing. synchronized pairs this check with the reset in onStartupThreadFinished.
     */
    public static synchronized void startCameraStartupThread(CameraOperator operator) {
        if (mCameraStartUpThread == null) {
            mCameraStartUpThread = new CameraStartupThread(operator);
            mCameraStartUpThread.start();
        } else {
            Log.w(TAG, "Want to openCamera in startup thread"
                    + " when last startup thread is running.");
        }
    }

    public static synchronized void onStartupThreadFinished() {
        // Clearing the field lets the next startCameraStartupThread create a new thread.
        mCameraStartUpThread = null;
        Log.end(TAG, "CameraStartupThread.run");
    }

    public static void cancelStartupThread() {
        // The field is read once into a local so a concurrent reset to null cannot cause a null
        // dereference between the check and the call.
        CameraStartupThread thread = mCameraStartUpThread;
        if (thread != null) {
            thread.cancel();
        }
    }

    public static void waitStartupThreadFinished() {
        Log.d(TAG, "waitStartupThreadFinished begin.");
        // The field is copied to a local for the same reason as in cancelStartupThread.
        CameraStartupThread thread = mCameraStartUpThread;
        if (thread != null) {
            try {
                // Blocks the caller until the thread exits; an interruption is only logged, so
                // this can return while the thread is still running.
                thread.join();
            } catch (InterruptedException ie) {
                Log.e(TAG, "InterruptedException : " + ie.getMessage());
            }
        }
        Log.d(TAG, "waitStartupThreadFinished end.");
    }

    void onCameraStateChanged(CameraState state, ConditionVariable block) {
        mCameraDevice.onCameraStateChanged(state, block);
    }

    public boolean setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        SetPreviewCallBackRequest request =
                new SetPreviewCallBackRequest(callback);
        // Returns the result of sendRequest for the preview-callback request.
        return DeviceManager.instance().sendRequest(request);
    }

    public void cancelPreviewCallback(Camera.PreviewCallback callback) {
        CancelPreviewCallbackRequest request =
                new CancelPreviewCallbackRequest(callback);
        DeviceManager.instance().sendRequest(request);
    }

    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback cb) {
        return mCameraDevice._requestQRCodePreviewFrame(cb);
    }

    public boolean isTouchFocusWhenCapturingSupported() {
        return mCameraDevice.isTouchFocusWhenCapturingSupported();
    }

    public boolean onBackPressed() {
        return mCameraDevice._onBackPressed();
    }

    public void setFlashStatus(String flashStatus) {
        Log.d(TAG, "setFlashStatus : " + flashStatus);
        FlashParameter parameter = mCameraManager.getCurrentParameter(FlashParameter.class);
        // A null status is ignored when no temporary status is already stored, since there is
        // nothing to clear.
        if (parameter.getTempStatus() == null && flashStatus == null) {
            return;
        }
        // The temporary status is stored even while the activity is paused, but it is sent to the
        // device only when the activity is not paused.
        parameter.setTempStatus(flashStatus);
        if (!((CameraActivity) (getCameraContext().getActivity())).isCameraActivityPaused()) {
            SetParameterRequest parametersRequest = SetParameterRequest.obtain();
            parametersRequest.add(parameter);
            DeviceManager.instance().sendRequest(parametersRequest);
        }
    }

    public void enterManualFocus() {
        Log.d(TAG, "enterManualFocus");
        // Any running autofocus is cancelled before the focus mode changes.
        CancelAutoFocusRequest cancelAutoFocusRequest = new CancelAutoFocusRequest();
        DeviceManager.instance().sendRequest(cancelAutoFocusRequest);
        FocusParameter parameter = mCameraManager.getParameter(FocusParameter.class);
        String focusMode;
        // Prefers "edof" when the device supports it and falls back to "auto" otherwise.
        if (parameter.isFocusModeSupported("edof")) {
            focusMode = "edof";
        } else {
            focusMode = "auto";
        }
        parameter.set(focusMode);
        mCameraManager.setParameter(parameter, true);
    }

    public void exitManualFocus() {
        Log.d(TAG, "exitManualFocus");
        FocusParameter parameter = mCameraManager.getParameter(FocusParameter.class);
        // The focus parameter's reset value is applied immediately through the manager.
        parameter.reset();
        mCameraManager.setParameter(parameter, true);
    }

    public void onCaptureCanceled() {
        mCameraDevice.onCaptureCanceled();
    }

    public void onAutoFocus(boolean success) {
        mCameraManager.onAutoFocus(success);
    }

    public void onAutoFocusStop() {
        mCameraManager.onAutoFocusStop();
    }

    public void onAutoFocusMoving(boolean start) {
        mCameraManager.onAutoFocusMoving(start);
    }

    public boolean setFocus(RectF focusRect) {
        return mCameraDevice._setFocus(focusRect);
    }

    /**
     * Consumed and cleared by the next startPreview.
     */
    private CameraScreenNail.OnFrameDrawnListener mFirstFrameListener = null;

    public void setFirstFrameListener(CameraScreenNail.OnFrameDrawnListener listener) {
        mFirstFrameListener = listener;
    }

    public void pauseFaceDetection(){
        FaceDetectionParameter parameter = mCameraManager
                .getCurrentParameter(FaceDetectionParameter.class);
        // Pausing is skipped when the parameter is missing or unsupported.
        if (parameter != null && parameter.isSupported()) {
            parameter.pauseFaceDetection();
        }
    }

    public void resumeFaceDetection(){
        FaceDetectionParameter parameter = mCameraManager
                .getCurrentParameter(FaceDetectionParameter.class);
        // Resuming is skipped under the same conditions as pausing.
        if (parameter != null && parameter.isSupported()) {
            parameter.resumeFaceDetection();
        }
    }
}
