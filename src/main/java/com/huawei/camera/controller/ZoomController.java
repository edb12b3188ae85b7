/*
 * Drives camera zoom from two-finger pinches and from one-step requests, writing the result into
 * the zoom parameters of the camera context and showing the zoom bar. initialize must run before
 * the other methods: it fetches the parameters and registers this object for parameter, capture
 * and timer events, and release removes those registrations. onFirstPreviewStarted attaches the
 * pinch listener once preview runs. Capture, timer and UI display events switch zoom off and on
 * through the zoom control parameter, whose own changes set whether pinch and step zoom are
 * allowed.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.view.ScaleGestureDetector;

import com.huawei.camera.R;
import com.huawei.camera.controller.gesture.OnScaleListener;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.TimerEventListener;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.ZoomControlParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.ZoomParameter;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.ui.element.ZoomBar;
import com.huawei.camera.ui.element.ZoomGesture;
import com.huawei.camera.util.Log;

public class ZoomController implements OnScaleListener, CaptureEventListener,
TimerEventListener, ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + ZoomController.class.getSimpleName();
    /**
     * Gates for pinch zoom and step zoom, copied from the zoom control parameter each time it
     * changes.
     */
    private boolean mScaleEnable = true;
    private boolean mVolumeEnable = true;
    /**
     * Remembers whether the capture callbacks last enabled or disabled zoom, so repeated capture
     * events toggle the control parameter only on a real change.
     */
    private boolean mIsZoomEnable = true;

    private CameraContext mCameraContext;
    private ZoomGesture mZoomGesture;
    private PreviewTouchEventProcessor mPreviewProcessor;
    private ZoomControlParameter mZoomControlParameter;
    private ZoomParameter mZoomParameter;
    private ZoomBar mZoomBar;

    public ZoomController(Activity activity) {
        mCameraContext = ((CameraActivity) activity).getCameraContext();
        mZoomGesture = new ZoomGesture(mCameraContext);
        mZoomBar = (ZoomBar) ((CameraActivity) activity).findOrInflateView(R.id.zoom_bar_layout);
    }

    /**
     * Sets all three flags back to enabled, because release leaves them as they were.
     */
    public void initialize() {
        mIsZoomEnable = true;
        mScaleEnable = true;
        mVolumeEnable = true;

        mZoomControlParameter = mCameraContext.getParameter(ZoomControlParameter.class);
        mZoomParameter = mCameraContext.getParameter(ZoomParameter.class);
        mZoomGesture.initialize();

        mZoomControlParameter.addParameterChangedListener(this);
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
        ((CameraListener) mCameraContext).addTimerEventListener(this);
        mCameraContext.getParameter(UiDisplayEventParameter.class).addParameterChangedListener(this);
        mZoomBar.initialize();
        Log.d(TAG, "initialize.");
    }

    public void release() {
        if (mZoomControlParameter != null) {
            mZoomControlParameter.removeParameterChangedListener(this);
        }
        mCameraContext.getParameter(UiDisplayEventParameter.class).removeParameterChangedListener(this);
        ((CameraListener) mCameraContext).removeCaptureEventListener(this);
        ((CameraListener) mCameraContext).removeTimerEventListener(this);
        if (null != mPreviewProcessor) {
            mPreviewProcessor.setOnScaleListener(null);
        }
        
        if (mZoomGesture != null) {
            mZoomGesture.release();
        }
        // With this cleared, zoom and setZoomParameter return early after release; mZoomParameter
        // is kept, so zoomEnd can still reach it.
        mZoomControlParameter = null;
        mPreviewProcessor = null;
        mZoomBar.release();
        Log.d(TAG, "release.");
    }

    public void onFirstPreviewStarted(PreviewTouchEventProcessor previewProcessor) {
        Log.d(TAG, "ZoomController onFirstPreviewStarted in");
        mPreviewProcessor = previewProcessor;
        mPreviewProcessor.setOnScaleListener(this);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.d(TAG, "ZoomController onScale in mScaleEnable=" + mScaleEnable);
        if (!mScaleEnable) {
            return false;
        }
        // The gesture helper turns the pinch into an absolute zoom value; setZoomParameter drops
        // it if it lies outside 0 to the zoom maximum.
        int zoom = mZoomGesture.onScaleGesture(detector);
        setZoomParameter(zoom);
        Log.d(TAG, "onScale, zoom = " + zoom);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.d(TAG, "onScaleBegin");
        ((CameraActivity) mCameraContext.getActivity()).clearSuperDelegate();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        CameraReporter.storeTempZoomMode("twoFinger");
        zoomEnd();
        Log.d(TAG, "onScaleEnd");
    }

    /**
     * Moves zoom by one level, clamped to 0 through the maximum: with a maximum of 10, value 10
     * stays 10 going up and value 0 stays 0 going down. Nothing happens when mVolumeEnable is
     * false or after release.
     */
    public void zoom(boolean isZoomUp) {
        if (!mVolumeEnable) {
            return;
        }
        if (mZoomControlParameter == null) {
            return;
        }
        int value = mZoomParameter.getZoomValue();
        int zoomValue;
        if (isZoomUp) {
            zoomValue = Math.min(value + 1, mZoomParameter.getZoomMax());
        } else {
            zoomValue = Math.max(value - 1, 0);
        }
        setZoomParameter(zoomValue);
    }

    public void zoomEnd() {
        Log.d(TAG, "ZoomController zoomEnd mZoomParameter=" + mZoomParameter);
        if (mZoomParameter != null) {
            mZoomParameter.zoomEnd();
        }
    }

    /**
     * Does nothing when zoom control is unsupported or the value is outside 0 to the zoom maximum;
     * otherwise shows a hidden zoom bar, stores the value and pushes the control parameter and
     * then the zoom parameter to the camera context.
     */
    private void setZoomParameter(int value) {
        Log.d(TAG, "ZoomController setZoomParameter mZoomControlParameter=" + mZoomControlParameter);
        if ((mZoomControlParameter == null) || (!mZoomControlParameter.isSupported())) {
            return;
        }
        if (value < 0 || value > mZoomParameter.getZoomMax()) {
            return;
        }

        if (mZoomControlParameter.getZoomBarStatus() == ZoomControlParameter.ZOOM_BAR_STATUS.HIDE) {
            mZoomControlParameter.setZoomBarStatus(ZoomControlParameter.ZOOM_BAR_STATUS.SHOW);
        }
        mZoomParameter.setZoomValue(value);
        mCameraContext.setParameter(mZoomControlParameter, true);
        mCameraContext.setParameter(mZoomParameter, true);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean notifyImmediately) {
        // Control changes refresh the two gates; with scale support off, onScale returns false and
        // the pinch applies no zoom.
        if (parameter instanceof ZoomControlParameter) {
            mScaleEnable = ((ZoomControlParameter) parameter).getScaleSupport();
            mVolumeEnable = ((ZoomControlParameter) parameter).getVolumeSupport();
        } else if (parameter instanceof UiDisplayEventParameter) {
            // UI display events: 1 disables zoom, 2 enables it again
            if (1 == ((UiDisplayEventParameter) parameter).get().intValue()) {
                // These calls bypass mIsZoomEnable, so the capture callbacks still decide by their
                // own flag alone.
                mZoomControlParameter.disable();
            } else if (2 == ((UiDisplayEventParameter) parameter).get().intValue()) {
                mZoomControlParameter.enable();
            }
        }
    }

    private void setCaptureZoomDisable() {
        if (mIsZoomEnable) {
            mZoomControlParameter.disable();
            mIsZoomEnable = false;
        }
    }

    private void setCaptureZoomEnable() {
        if (!mIsZoomEnable) {
            mZoomControlParameter.enable();
            mIsZoomEnable = true;
        }
    }

    @Override
    public void onCapturePrepare() {
        Log.d(TAG, "onCapturePrepare");
        setCaptureZoomDisable();
    }

    @Override
    public void onCaptureCanceled() {
        Log.d(TAG, "onCaptureCanceled");
        setCaptureZoomEnable();
    }

    @Override
    public void onCaptureStart() {
        Log.d(TAG, "onCaptureStart");
        // Capture modes that allow zoom while capturing turn it back on after onCapturePrepare
        // turned it off; other modes keep it off until onCaptureFinished or onCaptureCanceled.
        if (mCameraContext.getParameter(CaptureModeParameter.class).shouldEnableZoomDurCapturing()) {
            setCaptureZoomEnable();
        } else {
            setCaptureZoomDisable();
        }
    }

    @Override
    public void onCaptureStop() {
        Log.d(TAG, "onCaptureStop");
        setCaptureZoomDisable();
    }

    @Override
    public void onCaptureFinished() {
        Log.d(TAG, "onCaptureFinished");
        setCaptureZoomEnable();
    }

    @Override
    public void onFakeDataReport(int curNum, int totalNum) {
    }

    // TimerEventListener
    @Override
    public void onTimerStart() {
        // Timer events toggle the control parameter directly, without mIsZoomEnable, keeping zoom
        // off through the countdown; mZoomControlParameter is used unchecked, so these callbacks
        // depend on initialize having run and on release having unregistered them.
        Log.d(TAG, "onTimerStart");
        mZoomControlParameter.disable();
    }

    @Override
    public void onTimerStop() {
        Log.d(TAG, "onTimeStop");
        // A normal stop and a cancel both turn zoom back on.
        mZoomControlParameter.enable();
    }

    @Override
    public void onTimerCancel() {
        Log.d(TAG, "onTimerCancel");
        mZoomControlParameter.enable();
    }
}
