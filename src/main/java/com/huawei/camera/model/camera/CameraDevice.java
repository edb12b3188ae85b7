/*
 * Drives one camera by sending each request either through the current CameraState, which controls
 * the open, preview and capture lifecycle, or straight to the current CaptureMode, which does the
 * shooting work. The mode is swapped at runtime. A capture-mode parameter change picks a new mode
 * from the factory. A long press installs BurstMode and keeps the previous mode in mTempMode until
 * capture finishes. A landscape front-panorama shot moves to a landscape variant until the screen
 * is portrait again. Each swap pauses the outgoing mode before resuming the incoming one, and
 * driver callbacks and state switches are replayed on the UI thread.
 */
package com.huawei.camera.model.camera;

import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.ConditionVariable;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.postcamera.PostCamera2;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.capture.BurstMode;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.CaptureModeFactory;
import com.huawei.camera.model.capture.EmptyCaptureMode;
import com.huawei.camera.model.capture.LandFrontPanoMode;
import com.huawei.camera.model.capture.LandFrontPanoWithoutBeautyMode;
import com.huawei.camera.model.capture.bestphoto.BestPhotoMode;
import com.huawei.camera.model.capture.ocr.OcrMode;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;
import com.huawei.camera.model.capture.wideaperture.WideApertureMode;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.FlashEnableParameter;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.FrontPanoramaHelpParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterManager;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.EffectParameter;
import com.huawei.camera.model.parameter.menu.FlashParameter;
import com.huawei.camera.model.parameter.menu.WideApertureCaptureDisableParameter;
import com.huawei.camera.opengl.CameraScreenNail;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

public class CameraDevice extends AbstractCameraDevice {
    private static final String TAG = "CAMERA3_" + CameraDevice.class.getSimpleName();
    private CaptureModeFactory mModeFactory;
    private ParameterManager mParameterManager;
    /**
     * Never null: it starts as EmptyCaptureMode and is reset to it on pause, and onCapture refuses
     * to shoot in that mode.
     */
    private CaptureMode mCurrentMode;
    /**
     * Mode to restore after a burst; it is set only when _onCapture installs BurstMode, and
     * notifyCaptureFinished puts it back and clears it.
     */
    private CaptureMode mTempMode;
    /**
     * Set by a long press just before onCapture; _onCapture reads it to swap in BurstMode and then
     * clears it.
     */
    private boolean mBurstTriggered = false;
    /**
     * True from onPause until onResume finishes; onCameraOpened checks it so a late open callback
     * does not initialize parameters or notify the manager.
     */
    private boolean mPaused;
    /**
     * Set when a landscape front-panorama capture swaps to a landscape mode; a later switch to
     * portrait uses it to return to FrontPanoramaMode.
     */
    private boolean mHasChangedFromFrontPanorama = false;

    private CameraManager mCameraManager;
    private CameraOperator mCameraOperator;

    private CameraState mCameraState;
    private int mCameraId;

    protected CameraDevice() {
    }

    /**
     * Starts in EmptyCaptureMode and CameraClosedState and asks the closed state to open the
     * camera at once, so opening begins during construction.
     */
    public CameraDevice(CameraContext cameraContext, ParameterManager parameterManager,
                        int cameraId) {
        Log.begin(TAG, "CameraDevice " + cameraId);
        mCameraManager = (CameraManager) cameraContext;
        mModeFactory = cameraContext.getCaptureModeFactory();
        mParameterManager = parameterManager;
        mCameraOperator = new CameraOperator(this, cameraId);
        mCurrentMode = new EmptyCaptureMode(cameraContext);
        mCurrentMode.onResume();

        mCameraState = new CameraClosedState(mCameraOperator);
        mCameraState.openCamera();
        mCameraId = cameraId;
        Log.end(TAG, "CameraDevice " + cameraId);
    }

    @Override
    public void onPause() {
        Log.begin(TAG, "CameraDevice.onPause");
        mPaused = true;
        CameraOperator.cancelStartupThread();
        CameraOperator.waitStartupThreadFinished();
        CameraOperator.onStartupThreadFinished();
        mParameterManager.cancelThread();
        DeviceManager.instance().getCameraCallbackHandler().removeMessages(0);
        mCurrentMode.onPause();
        mCurrentMode = new EmptyCaptureMode(mCameraManager);
        mCurrentMode.onResume();
        Log.begin(TAG, "CameraDevice.stopPreview");
        stopPreview();
        Log.end(TAG, "CameraDevice.stopPreview");
        mCameraState.closeCamera();
        Log.end(TAG, "CameraDevice.onPause");
    }

    @Override
    public void onResume() {
        Log.begin(TAG, "CameraDevice.onResume");
        mCameraState.openCamera();
        FocusParameter parameter = getParameter(FocusParameter.class);
        if (parameter != null) {
            parameter.setAutoFocusMoveCallback(this);
        }
        mPaused = false;
        Log.end(TAG, "CameraDevice.onResume");
    }

    @Override
    public void onCapture() {
        if (mCurrentMode instanceof EmptyCaptureMode || mCurrentMode instanceof OcrMode) {
            Log.e(TAG, "onCapture call in EmptyCaptureMode, OcrMode");
            return;
        }
        mCameraState.capture();
    }

    @Override
    public void onParameterChanged(Parameter param, boolean setParam) {
        mCameraState.onParameterChanged(param, setParam);

    }

    @Override
    public boolean setParameter(Parameter param, boolean paramChanged) {
        return mCameraState.setParameter(param, paramChanged);
    }

    @Override
    public <T extends Parameter> T getParameter(Class<T> param) {
        return mCurrentMode.getParameter(param);
    }

    @Override
    public <T extends Parameter> T getCurrentParameter(Class<T> param) {
        return mCurrentMode.getCurrentParameter(param);
    }

    @Override
    public boolean autoFocusMetering(final Point touchPoint) {
        return mCameraState.autoFocusMetering(touchPoint);
    }

    @Override
    public boolean autoFocus(final Point touchPoint) {
        return mCameraState.autoFocus(touchPoint);
    }

    @Override
    public void notifyParameterChanged(final Parameter parameter, final boolean b) {
        mCameraState.notifyParameterChanged(parameter, b);
    }

    /**
     * Skips the state check and hands the change straight to the mode.
     */
    public void _notifyParameterChanged(final Parameter parameter, final boolean b) {
        mCurrentMode.notifyParameterChanged(parameter, b);
    }

    @Override
    public void lockFocus() {
        mCameraState.lockFocus();
    }

    @Override
    public void unlockFocus() {
        mCameraState.unlockFocus();
    }

    @Override
    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback previewCallback) {
        if (mCameraState == null) {
            Log.e(TAG, "requestQRCodePreviewFrame mCameraState is null");
            return false;
        }

        return mCameraState.requestQRCodePreviewFrame(previewCallback);
    }

    public boolean _requestQRCodePreviewFrame(Camera.PreviewCallback previewCallback) {
        return mCurrentMode.requestQRCodePreviewFrame(previewCallback);
    }

    @Override
    public void cancelQRCodePreviewFrame(Camera.PreviewCallback previewCallback) {
        mCameraOperator.cancelPreviewCallback(previewCallback);
    }

    @Override
    public boolean onBackPressed() {
        return mCameraState.onBackPressed();
    }

    @Override
    public boolean setFocus(RectF focusRectF) {
        return mCameraState.setFocus(focusRectF);
    }

    public boolean _setFocus(RectF focusRectF) {
        return mCurrentMode.setFocus(focusRectF);
    }

    @Override
    public boolean targetFocus(RectF focusRectF) {
        return mCurrentMode.targetFocus(focusRectF);
    }

    @Override
    public void setFirstFrameListener(CameraScreenNail.OnFrameDrawnListener listener) {
        mCameraOperator.setFirstFrameListener(listener);
    }

    @Override
    public void onAutoFocus(final boolean focused) {
        Log.d(TAG, "[focus] onAutoFocus : " + focused);
        runOnUiThread(new Runnable() {
            public void run() {
                mCameraState.onAutoFocus(focused);
                mCameraManager.onAutoFocus(focused);
            }
        });
    }

    @Override
    public void onAutoFocusMoving(final boolean start, Camera camera) {
        runOnUiThread(new Runnable() {
            public void run() {
                mCameraState.onAutoFocusMoving(start);
            }
        });
    }

    @Override
    public void setFlashStatus(String status) {
        mCameraOperator.setFlashStatus(status);
    }

    @Override
    public void notifyCaptureFakeData(int snapshotNum, int fakeDataSize) {
        mCameraManager.onCaptureFakeDataReport(snapshotNum, fakeDataSize);
    }

    @Override
    public void notifyCaptureStop() {
        mCameraState.onCaptureStop();
    }

    @Override
    public void notifyCaptureFinished(final boolean finished) {
        Log.i(TAG, "notifyCaptureFinished capture mode is " + mCurrentMode);
        runOnUiThread(new Runnable() {
            public void run() {
                if (mCameraManager.getParameterManager() == null) {
                    Log.e(TAG, "CameraManager has been destroyed.");
                    return;
                }
                mCameraState.onCaptureFinished(finished);
                if (null == mTempMode) {
                    return;
                }
                mCurrentMode.onPause();
                mCurrentMode = mTempMode;
                mCurrentMode.onResume();
                Log.i(TAG, "notifyCaptureFinished capture mode change to " + mCurrentMode);
                mTempMode = null;
            }
        });
    }

    @Override
    public boolean onLongPress(boolean pressed) {
        Log.i(TAG, "onLongPress burst mCurrentMode" + mCurrentMode);
        if (pressed) {
            if (!canBurst()) {
                return false;
            }
            mBurstTriggered = true;
            onCapture();
        } else {
            Log.i(TAG, "onLongPress burst !pressed : " + mTempMode);
            mBurstTriggered = false;
            if (mTempMode == null && !(mCurrentMode instanceof BestPhotoMode)) {
                return true;
            }
            mCurrentMode.stopCapture();
        }
        return true;
    }

    @Override
    public boolean _setOneShotPreviewCallback(Camera.PreviewCallback previewCallback) {
        return mCameraOperator.setOneShotPreviewCallback(previewCallback);
    }

    @Override
    public int getCameraId() {
        return mCameraId;
    }

    @Override
    public void enterManualFocus() {
        mCameraState.enterManualFocus();
        mCameraOperator.enterManualFocus();
    }

    @Override
    public void exitManualFocus() {
        mCameraOperator.exitManualFocus();
    }

    @Override
    public CameraContext getCameraContext() {
        return mCameraManager;
    }

    @Override
    public void onReviewCanceled() {
        mCurrentMode.onReviewCanceled();
        setFlashStatus(null);
    }

    @Override
    public void applyParameters(boolean shouldStartPreview) {
        mCurrentMode.applyParameters(shouldStartPreview);
    }

    @Override
    public void startPreview() {
        Log.d(TAG, "startPreview called in " + mCameraState.getClass().getSimpleName() + " state.");
        mCameraState.startPreview();
    }

    @Override
    public void stopPreview() {
        Log.d(TAG, "stopPreview called in " + mCameraState.getClass().getSimpleName() + " state.");
        if (mCameraState instanceof CameraClosedState || mCameraState instanceof CameraStopedState) {
            return;
        }

        mCameraOperator.stopFaceDetection(true);
        mCameraOperator.stopTargetDetection();
        mCameraState.stopPreview();
    }

    @Override
    public void startTargetDetection() {
        mCameraOperator.startTargetDetection();
    }

    @Override
    public void stopTargetDetection() {
        mCameraOperator.stopTargetDetection();
    }

    public void onCaptureCanceled() {
        mCameraManager.onCaptureCanceled();
    }

    /**
     * Prepares and starts a capture in the current mode. It returns true only when at least two
     * snapshot slots are free and the mode accepts the capture.
     */
    boolean _onCapture() {
        // Read before the swap below clears the flag, so the mode is still told that this shot is
        // a burst.
        boolean isBurstCapture = mBurstTriggered;
        if (mBurstTriggered && !(mCurrentMode instanceof BurstMode)) {
            mCurrentMode.onPause();
            mTempMode = mCurrentMode;
            mCurrentMode = mModeFactory.get(BurstMode.class.getName());
            mCurrentMode.onResume();
            mBurstTriggered = false;
            Log.i(TAG, "onLongPress burst capture mode change to "
                    + mCurrentMode.getClass().getSimpleName());
        }

        ScreenOrientationParameter screenOrientationParameter = mParameterManager
                .getParameter(ScreenOrientationParameter.class);
        // A front-panorama shot taken in landscape moves to the matching landscape mode before
        // capturing; backToFrontPanoIfNeed undoes this once the screen is portrait again.
        if (mCurrentMode instanceof FrontPanoramaMode
                && !screenOrientationParameter.isScreenPortrait()) {
            changeToPhotoMode();
        }
        // The capture is reported before the resource check, so refused captures are reported too.
        CameraReporter.reportOnCapture(mCameraId, mCurrentMode, mParameterManager);
        boolean hasResource = hasAvailableResource();
        // With too few snapshot slots in wide-aperture mode, the disable parameter is set to "on"
        // through the manager, and the capture is still refused.
        if (!hasResource && mCurrentMode instanceof WideApertureMode) {
            WideApertureCaptureDisableParameter widParameter = mCameraManager
                    .getParameter(WideApertureCaptureDisableParameter.class);
            if (widParameter != null) {
                widParameter.set("on");
                mCameraManager.setParameter(widParameter);
            }
        }

        return hasResource && mCurrentMode.onCapture(isBurstCapture);
    }

    /**
     * Needs more than one free snapshot slot: 1 free gives false, 2 gives true. When slots run out
     * during a burst swap, the stored mode is resumed at once in place of BurstMode.
     */
    boolean hasAvailableResource() {
        int availableNum = PostCamera2.getAvailableSnapshotNum();
        boolean ret = availableNum > 1;
        if (mCurrentMode instanceof BurstMode && mTempMode != null && !ret) {
            mCurrentMode.onPause();
            mCurrentMode = mTempMode;
            mCurrentMode.onResume();
        } else if (!ret) {
            Log.i(TAG, "Device has not enough resource, availableSnapshotNum : " + availableNum);
        }
        return ret;
    }

    /**
     * Picks the landscape variant that matches front-panorama beauty support, so
     * backToFrontPanoIfNeed can later test for the same class.
     */
    void changeToPhotoMode() {
        mCurrentMode.onPause();
        if (FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
            mCurrentMode = mModeFactory.get(LandFrontPanoMode.class.getName());
        } else {
            mCurrentMode = mModeFactory.get(LandFrontPanoWithoutBeautyMode.class.getName());
        }
        mCurrentMode.onResume();
        mHasChangedFromFrontPanorama = true;
    }
    
    /**
     * If the front-panorama help would be shown, it is marked hidden only while the mode resumes
     * and is unmarked afterwards, so returning here does not bring up the help.
     */
    void backToFrontPanoramaMode() {
        mHasChangedFromFrontPanorama = false;
        mCurrentMode.onPause();
        mCurrentMode = mModeFactory.get(FrontPanoramaMode.class.getName());
        FrontPanoramaHelpParameter hp = mCameraManager.getParameter(FrontPanoramaHelpParameter.class);
        boolean needResetTempHelpStatus = hp.needShowFrontPanoramaHelp();
        if (needResetTempHelpStatus) {
            hp.setNeedHideFrontPanoramaHelpTemp(true);
        } else {
            needResetTempHelpStatus = false;
        }

        mCurrentMode.onResume();
        if (needResetTempHelpStatus) {
            hp.setNeedHideFrontPanoramaHelpTemp(false);
        }
    }

    /**
     * Capture-mode changes are handled only when the camera is not closed. The new mode is chosen
     * by the parameter's value and the change is not passed on to the mode. A preview-size change
     * that should apply restarts preview instead of reaching the mode. Every other parameter
     * reaches the mode after the special handling of orientation and UI display events.
     */
    void _onParameterChanged(Parameter parameter, boolean shouldApply) {
        if (parameter instanceof CaptureModeParameter && !(mCameraState instanceof CameraClosedState)) {
            CameraScreenNailParameter finalParameter = mParameterManager.getParameter(CameraScreenNailParameter.class);
            boolean isDoAnimation = finalParameter.isDoAnimation();
            // A false animation flag skips the switch animation once; setting it back to true
            // right after means the skip lasts for a single switch only.
            if(isDoAnimation) {
                finalParameter.doSwitchCaptureModeAnimation();
            }
            finalParameter.setIsDoAnimation(true);
            mHasChangedFromFrontPanorama = false;
            mCurrentMode.onPause();
            mCurrentMode = mModeFactory.get(parameter.get().toString());
            Log.i(TAG, "_onParameterChanged capture mode change to " + mCurrentMode);
            mCurrentMode.onResume();
            return;
        }

        if (parameter instanceof ScreenOrientationParameter && mCameraState instanceof CameraPreviewState) {
            backToFrontPanoIfNeed((ScreenOrientationParameter) parameter);
        }

        if (parameter instanceof PreviewSizeParameter && shouldApply) {
            stopPreview();
            startPreview();
        } else {
            if (parameter instanceof UiDisplayEventParameter) {
                final int event = ((UiDisplayEventParameter) parameter).get();
                // Event 1 disables the flash only while it is in torch mode; event 2 enables it
                // again unless the activity is paused.
                if (1 == event) {
                    FlashParameter fp = getParameter(FlashParameter.class);
                    if (fp != null) {
                        String flashMode = fp.get();

                        if ("torch".equals(flashMode)) {
                            FlashEnableParameter fep = getParameter(FlashEnableParameter.class);

                            fep.disable();
                            setParameter(fep, true);
                        }
                    }
                } else if (2 == event) {
                    if (!((CameraActivity) mCameraManager.getActivity()).isCameraActivityPaused()) {
                        FlashEnableParameter fep = getParameter(FlashEnableParameter.class);
                        fep.enable();
                        setParameter(fep, true);
                    }
                }
            }

            mCurrentMode.onParameterChanged(parameter, shouldApply);
        }
    }

    void _setParameter(Parameter parameter, boolean shouldApply) {
        mCurrentMode.setParameter(parameter, shouldApply);
    }

    void setFocusPoint(Point touchPoint, boolean focused) {
        mCurrentMode.setFocusPoint(touchPoint, focused);
    }

    boolean _autoFocus(boolean focused) {
        return mCurrentMode.autoFocus(this, focused);
    }

    void onCaptureFinished() {
        mCameraManager.onCaptureFinished();
    }

    /**
     * When syncFlag is given, it is closed before the switch is posted and opened by the UI-thread
     * runnable, and the caller waits up to 3000 ms. On the UI thread the runnable runs inline, so
     * the flag is already open when block is reached.
     */
    void onCameraStateChanged(final CameraState newState, final ConditionVariable syncFlag) {
        if (syncFlag != null) {
            syncFlag.close();
        }
        runOnUiThread(new Runnable() {
            public void run() {
                doOnCameraStateChanged(newState);
                if (syncFlag != null) {
                    syncFlag.open();
                }
            }
        });

        // Runs on the calling thread, possibly before the posted state switch has taken effect.
        if (newState instanceof CameraPreviewState) {
            backToFrontPanoIfNeed(mCameraManager
                    .getParameter(ScreenOrientationParameter.class));
        }

        if (syncFlag != null) {
            syncFlag.block(3 * 1000);
        }
    }

    /**
     * Acts only in portrait after an earlier landscape swap, and only while the current mode is
     * still the landscape variant picked by changeToPhotoMode.
     */
    private void backToFrontPanoIfNeed(ScreenOrientationParameter parameter) {
        if (parameter.isScreenPortrait() && mHasChangedFromFrontPanorama) {
            if (FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
                if (mCurrentMode instanceof LandFrontPanoMode) {
                    backToFrontPanoramaMode();
                }
            } else {
                if (mCurrentMode instanceof LandFrontPanoWithoutBeautyMode) {
                    backToFrontPanoramaMode();
                }
            }
        }
    }

    private void doOnCameraStateChanged(CameraState newState) {
        // Compares class names, so moving to another instance of the same state class is refused
        // and the old state stays active.
        if (mCameraState.getClass().getName().equals(newState.getClass().getName())) {
            Log.e(TAG, String.format(
                    "CameraState switch error, the source and destination state are %s",
                    newState.getClass().getName()));
            return;
        }

        Log.d(TAG,
                String.format("CameraState: %s -> %s", mCameraState.getClass().getSimpleName(),
                        newState.getClass().getSimpleName()));
        mCameraState.onPause();
        mCameraState = newState;
        mCameraState.onResume();
    }

    /**
     * Posts to the activity's UI thread only when a manager exists and the caller is off the UI
     * thread; otherwise the action runs inline at once.
     */
    void runOnUiThread(Runnable action) {
        if (mCameraManager != null && !AppUtil.isUiThread()) {
            ActivityUtil.runOnUiThread(mCameraManager.getActivity(), action);
        } else {
            action.run();
        }
    }

    void onCameraOpened() {
        Log.begin(TAG, "onCameraOpened");
        if (mPaused) {
            Log.d(TAG, "paused, no need to do onCameraOpened");
            Log.end(TAG, "onCameraOpened");
            return;
        }
        // Parameters are initialized before the manager is told the camera is open.
        mParameterManager.initialize();
        mCameraManager.onCameraOpened();
        Log.end(TAG, "onCameraOpened");
    }

    void onFirstPreviewStarted() {
        mCameraManager.onFirstPreviewStarted();
    }

    boolean _stopCapture() {
        return mCurrentMode.stopCapture();
    }

    void onCapturePrepare() {
        mCameraManager.onCapturePrepare();
    }

    void onCaptureStart() {
        mCameraManager.onCaptureStart();
    }

    void onCaptureStop() {
        mCameraManager.onCaptureStop();
    }

    void onAutoFocusStart(Point position) {
        mCameraManager.onAutoFocusStart(position);
    }

    void onAutoFocusStop() {
        mCameraManager.onAutoFocusStop();
    }

    boolean isTouchFocusSupported() {
        return mCurrentMode.isTouchFocusSupported();
    }

    /**
     * The checks run in order: the mode must support burst, the camera id must not be 1, and the
     * state must allow it. On small-memory, high-pixel devices a burst also needs the effect to be
     * "none", ignoring case.
     */
    private boolean canBurst() {
        if (!mCurrentMode.supportBurst()) {
            return false;
        }

        // burst is not offered on camera id 1
        if (mCameraId == 1) {
            return false;
        }

        if (!mCameraState.canBurst()) {
            return false;
        }
        if (Util.isSmallMemoryFeature() && CustomConfigurationUtil.isHighPixels()) {
            EffectParameter ep = mParameterManager.getParameter(EffectParameter.class);
            String effectObj = ep.get();
            if (!"none".equalsIgnoreCase(effectObj)) {
                Log.i(TAG, String.format("Effect mode is %s, not support burst", effectObj));
                return false;
            }
        }
        return true;
    }

    boolean isTouchFocusWhenCapturingSupported() {
        return mCurrentMode.isTouchFocusWhenCapturingSupported();
    }

    boolean _onBackPressed() {
        return mCurrentMode.onBackPressed();
    }
}
