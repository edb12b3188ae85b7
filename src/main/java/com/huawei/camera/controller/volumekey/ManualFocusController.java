/*
 * Drives manual focus from volume keys: each press moves the focus value one step within its
 * limits, and focus, capture, timer and UI events decide when that is allowed and hide the focus
 * bar. initialize fetches three parameters and registers this object as a listener for auto-focus,
 * capture and timer events and for changes to those parameters; release unregisters it. initialize
 * must run before onKeyDown, because onKeyDown uses the fetched parameters without null checks.
 * The changeable flag on the focus value parameter is the shared gate: capture and timer start
 * clear it, cancel or finish set it again, and onKeyDown acts only while it is set.
 */
package com.huawei.camera.controller.volumekey;

import android.app.Activity;
import android.graphics.Point;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.AutoFocusEventListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.TimerEventListener;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingMode;
import com.huawei.camera.model.capture.video.VideoMode;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.FocusModeParameter;
import com.huawei.camera.model.parameter.menu.FocusValueParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.ui.element.FocusBar;
import com.huawei.camera.util.Log;

/**
 * Manual Focus Controller. Use this Controller to manual focus.
 */

public class ManualFocusController implements AutoFocusEventListener, CaptureEventListener, TimerEventListener,
        ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + ManualFocusController.class.getSimpleName();
    private FocusValueParameter mFocusValueParameter;
    private ManualFocusParameter mManualFocusParameter;
    private CameraContext mCameraContext;
    private UiDisplayEventParameter mUIIncidentEventParameter;
    private FocusBar mFocusBar;

    public ManualFocusController(Activity activity) {
        mCameraContext = ((CameraActivity) activity).getCameraContext();
        // The focus bar view is looked up or inflated once here and reused by initialize, hide,
        // the capture callbacks and release.
        mFocusBar = (FocusBar) ((CameraActivity) activity)
        .findOrInflateView(2131623954);
    }

    /**
     * initialize manual focus Controller.
     */
    public void initialize() {
        // These fields stay null until initialize runs; release null-checks them, but onKeyDown
        // and the event callbacks do not.
        mFocusValueParameter = mCameraContext.getParameter(FocusValueParameter.class);
        mManualFocusParameter = mCameraContext.getParameter(ManualFocusParameter.class);
        mUIIncidentEventParameter = mCameraContext
        .getParameter(UiDisplayEventParameter.class);
        ((CameraListener) mCameraContext).addAutoFocusEventListener(this);
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
        ((CameraListener) mCameraContext).addTimerEventListener(this);
        mManualFocusParameter.addParameterChangedListener(this);
        mFocusValueParameter.addParameterChangedListener(this);
        mUIIncidentEventParameter.addParameterChangedListener(this);
        mFocusBar.initialize();
        Log.d(TAG, "initialize.");
    }

    /**
     * release manual focus Controller.
     */
    public void release() {
        // Listeners are removed, but the parameter references are kept, so a later initialize
        // fetches and registers them again.
        mFocusBar.release();
        ((CameraListener) mCameraContext).removeAutoFocusEventListener(this);
        ((CameraListener) mCameraContext).removeCaptureEventListener(this);
        ((CameraListener) mCameraContext).removeTimerEventListener(this);
        if (mManualFocusParameter != null) {
            mManualFocusParameter.removeParameterChangedListener(this);
        }
        if (mFocusValueParameter != null) {
            mFocusValueParameter.removeParameterChangedListener(this);
        }
        if (mUIIncidentEventParameter != null) {
            mUIIncidentEventParameter.removeParameterChangedListener(this);
        }
        Log.d(TAG, "release.");
    }

    /**
     * call this method to change focus value with adjust mode.
     * @param isVolumeKeyUp  which key be press, true means volumeUp,
     * @return always true.
     */
    public boolean onKeyDown(boolean isVolumeKeyUp) {
        // While changes are blocked the press does nothing, yet true is still returned, so the
        // volume key is consumed either way.
        if (mFocusValueParameter.isManualFocusChangeable()) {
            if (!mManualFocusParameter.isManualFocus()) {
                // The first press only turns manual focus on; the re-check skips the step if the
                // parameter did not accept the change. Unlike the else branch, no setParameter
                // call follows the step here.
                mManualFocusParameter.setManualFocus(true);
                if (mManualFocusParameter.isManualFocus()) {
                    changeFocusValue(isVolumeKeyUp);
                }
            } else {
                // Later presses step the value and push it to the camera context with startPreview
                // true.
                changeFocusValue(isVolumeKeyUp);
                mCameraContext.setParameter(mFocusValueParameter, true);
            }
        }
        return true;
    }

    /**
     * change focus value by one step, clamped to the min/max focus value.
     * @param isIncrease  true to increase the focus value, false to decrease it.
     */
    private void changeFocusValue(boolean isIncrease) {
        // The stored value is a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int focusValue = Integer.parseInt(mFocusValueParameter.get());
        if (isIncrease) {
            // The comparison is strict and clamps to the maximum. With max 100 and step 5, a value
            // of 90 becomes 95, while 97 gives 102, which is not below 100, so the value is set to
            // 100.
            if ((focusValue + mFocusValueParameter.getStepValue())
            < mFocusValueParameter.getMaxFocusValue()) {
                mFocusValueParameter.set(String.valueOf(focusValue + mFocusValueParameter
                .getStepValue()));
            } else {
                mFocusValueParameter.set(String.valueOf(mFocusValueParameter
                .getMaxFocusValue()));
            }
        } else {
            // This mirrors the increase branch. With min 0 and step 5, a value of 3 gives -2,
            // which is not above 0, so the value is set to 0.
            if ((focusValue - mFocusValueParameter.getStepValue()) > mFocusValueParameter
            .getMinFocusValue()) {
                mFocusValueParameter.set(String.valueOf(focusValue - mFocusValueParameter
                .getStepValue()));
            } else {
                mFocusValueParameter.set(String.valueOf(mFocusValueParameter
                .getMinFocusValue()));
            }
        }
    }

    /**
     * hide focus bar.
     */
    public void hide() {
        // Posting defers the hide to the view's message queue; onCapturePrepare and the other
        // capture callbacks call hide directly instead.
        mFocusBar.post(new Runnable() {
            @Override
            public void run() {
                mFocusBar.hide();
            }
        });
    }

    /**
     * Called when any parameter has changed.
     *
     * @param parameter The changed parameter.
     * @param startPreview true need start preview,false doesn't need.
     */
    @Override
    public void onParameterChanged(Parameter parameter, boolean startPreview) {
        // The three checks are separate ifs rather than else-if, so each one is tested on every
        // change.
        if (parameter instanceof ManualFocusParameter) {
            if (!((ManualFocusParameter) parameter).isManualFocus()) {
                mCameraContext.exitManualFocus();
                hide();
            } else {
                // Turning manual focus on pushes the current focus value to the camera before the
                // context enters manual focus.
                mCameraContext.setParameter(mFocusValueParameter, true);
                mCameraContext.enterManualFocus();
            }
        }

        if (parameter instanceof FocusValueParameter) {
            if (!((FocusValueParameter) parameter).isManualFocusChangeable()) {
                hide();
            }
        }

        if (parameter instanceof UiDisplayEventParameter) {
            ManualFocusParameter manualFocusParameter = mCameraContext
            .getParameter(ManualFocusParameter.class);
            // UI event 1 disables manual focus changes, UI event 2 enables them again
            if (1 == ((UiDisplayEventParameter) parameter).get().intValue()) {
                mFocusValueParameter.setManualFocusChangeable(false);
                CaptureModeParameter captureModeParameter = mCameraContext
                .getParameter(CaptureModeParameter.class);
                // Manual focus is switched off only when light painting is not the current capture
                // mode. If either parameter is null, manual focus is left as it is.
                if (manualFocusParameter != null && manualFocusParameter.isManualFocus()
                && captureModeParameter != null && !LightPaintingMode.class.getName()
                .equals(captureModeParameter.get())) {
                    manualFocusParameter.setManualFocus(false);
                }
            } else if (2 == ((UiDisplayEventParameter) parameter).get().intValue()) {
                mFocusValueParameter.setManualFocusChangeable(true);
            }
        }
    }

    /**
     * Called before am auto focus.
     *
     * @param point The start point of focus.
     */
    @Override
    public void onAutoFocusStart(Point point) {
        // Any auto-focus turns manual focus off. onAutoFocus turns it back on when the focus mode
        // reads "MF".
        mManualFocusParameter.setManualFocus(false);
        hide();
    }

    /**
     * Called after am auto focus.
     *
     * @param success true mean focus success,false focus failed.
     */
    @Override
    public void onAutoFocus(boolean success) {
        if (mCameraContext != null) {
            FocusModeParameter focusModeParameter = mCameraContext
            .getParameter(FocusModeParameter.class);
            if (focusModeParameter != null && "MF".equals(focusModeParameter
            .get())) {
                mManualFocusParameter.setManualFocus(true);
            }
        }
    }

    /**
     * Called when focus stop.
     */
    @Override
    public void onAutoFocusStop() {

    }

    /**
     * Called before capturing action is start.
     */
    @Override
    public void onCapturePrepare() {
        mFocusValueParameter.setManualFocusChangeable(false);
        mFocusBar.hide();
    }

    /**
     * Called after captured canceled.
     */
    @Override
    public void onCaptureCanceled() {
        mFocusValueParameter.setManualFocusChangeable(true);
    }

    /**
     * Called when capture start.
     */
    @Override
    public void onCaptureStart() {
        // The capture mode decides whether focus steps remain allowed while capture runs.
        if (mCameraContext.getParameter(CaptureModeParameter.class).shouldEnableZoomDurCapturing()) {
            mFocusValueParameter.setManualFocusChangeable(true);
        } else {
            mFocusValueParameter.setManualFocusChangeable(false);
        }
        mFocusBar.hide();
    }

    /**
     * Called when capture stop.
     */
    @Override
    public void onCaptureStop() {

    }

    /**
     * Called when finished to capture a picture or a video.
     */
    @Override
    public void onCaptureFinished() {
        // In video mode the flag stays cleared after a capture finishes, so volume-key focus stays
        // blocked until another event sets the flag again.
        if (!VideoMode.class.getName()
        .equals(mCameraContext.getParameter(CaptureModeParameter.class).get())) {
            mFocusValueParameter.setManualFocusChangeable(true);
        }
        // For an external capture intent, manual focus is reset to "off" and pushed to the camera
        // after each capture.
        if (mCameraContext.getParameter(CameraEntryParameter.class).isExternalCaptureIntent()) {
            mManualFocusParameter.set("off");
            mCameraContext.setParameter(mManualFocusParameter, true);
        }
        mFocusBar.hide();
    }

    /**
     * Called when fake data is reported.
     */
    @Override
    public void onFakeDataReport(int number, int total) {

    }

    /**
     * Called before timer capturing action is start.
     */
    @Override
    public void onTimerStart() {
        // Timer start blocks focus changes just as onCapturePrepare does, and onTimerCancel lifts
        // the block.
        mFocusValueParameter.setManualFocusChangeable(false);
        mFocusBar.hide();
    }

    /**
     * Called when timer capturing stop.
     */
    @Override
    public void onTimerStop() {

    }

    /**
     * Called before timer capturing action is cancel.
     */
    @Override
    public void onTimerCancel() {
        mFocusValueParameter.setManualFocusChangeable(true);
    }

    /**
     * call this method when manual focus end.
     */
    public void onManualFocusEnd () {
        ((CameraManager) mCameraContext).onManualFocusEnd();
    }
}
