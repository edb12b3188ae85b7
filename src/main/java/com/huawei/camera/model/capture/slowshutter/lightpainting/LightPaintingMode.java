/*
 * Light painting variant of the slow shutter mode. Before resuming it takes focus out of a locked
 * state and, on devices supporting dual camera, selects the primary camera; on pause it saves the
 * manual focus value. Its state hooks install a new LightPaintingCapturingState when capture
 * starts and a LightPaintingProcessState when capture hands off to processing.
 */
package com.huawei.camera.model.capture.slowshutter.lightpainting;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.slowshutter.AbstractSlowShutterMode;
import com.huawei.camera.model.parameter.menu.DualCameraParameter;
import com.huawei.camera.model.parameter.menu.FocusLockedParameter;
import com.huawei.camera.model.parameter.menu.FocusValueParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.util.Log;

/**
 * Light painting slow shutter mode.
 */
public class LightPaintingMode extends AbstractSlowShutterMode {
    private static final String TAG = "CAMERA3_" + LightPaintingMode.class.getSimpleName();
    private DualCameraParameter mDualCameraParameter;
    private FocusLockedParameter mFocusLockedParameter;
    private ManualFocusParameter mManualFocusParameter;

    /**
     * @param cameraContext Application context
     */
    public LightPaintingMode(CameraContext cameraContext) {
        super(cameraContext);
        mDualCameraParameter = getParameter(DualCameraParameter.class);
    }

    /**
     * Does nothing on devices without dual camera support, leaving the parameter as it was.
     */
    private void setDualCameraParameter() {
        if (mDualCameraParameter.isSupportDualCamera()) {
            Log.d(TAG, "setDualCameraParameter primary");
            mDualCameraParameter.set("primary");
            setParameter(mDualCameraParameter, true);
        }
    }

    @Override
    public void onResume() {
        mFocusLockedParameter = mCameraContext.getParameter(FocusLockedParameter.class);
        mManualFocusParameter = mCameraContext.getParameter(ManualFocusParameter.class);
        // A manual lock returns to manual focus and a plain focus lock is released; any other
        // value is left alone. Both run before the base resume.
        if ("manual-locked".equals(mFocusLockedParameter.get())) {
            mFocusLockedParameter.enterManualFocus();
        } else if ("focus-locked".equals(mFocusLockedParameter.get())) {
            mFocusLockedParameter.setLockedParameter(false);
        }
        setDualCameraParameter();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        FocusValueParameter focusValueParameter = mCameraContext.getParameter(FocusValueParameter.class);
        // Null until the first onResume; the focus value string must parse as an integer, or
        // Integer.parseInt throws NumberFormatException.
        if (mManualFocusParameter != null) {
            if ("on".equals(mManualFocusParameter.get())) {
                mFocusLockedParameter.saveFocusValue(Integer.parseInt(focusValueParameter.get()));
            }
        }
    }

    @Override
    public void switchToCapturingState() {
        Log.i(TAG, "switchToCapturingState onCaptureStateChanged LightPaintingCapturingState");
        // A new state object each time, so no flag from an earlier capture carries over.
        onCaptureStateChanged(new LightPaintingCapturingState(this));
    }

    @Override
    public void switchCaptureToProcess() {
        // The base registers the exposure preview-state callback before the processing state is
        // installed.
        super.switchCaptureToProcess();
        Log.i(TAG, "switchToCapturingState onCaptureStateChanged LightPaintingProcessState");
        onCaptureStateChanged(new LightPaintingProcessState(this));
    }

    @Override
    public void doAfterCapture() {
        super.doAfterCapture();
    }

}
