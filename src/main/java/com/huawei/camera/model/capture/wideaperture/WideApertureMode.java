/*
 * Wide-aperture capture mode that shows or hides an on-screen mode hint and switches between
 * preview and a disabled-capture state. The constructor registers it with the camera context for
 * menu, mode-switch and capture events. Each resume registers it with PostCamera2 for
 * capture-resource reports, and each pause removes it. When the disable parameter turns "on", it
 * moves to WideApertureCaptureDisableState. When resources are reported available while that
 * parameter is still "on", it returns to PreviewState and sets the parameter back to "off".
 */
package com.huawei.camera.model.capture.wideaperture;

import com.huawei.camera.device.postcamera.PostCamera2;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchEventListener;
import com.huawei.camera.model.camera.CaptureResourceMeasureListener;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.ApertureValueParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.MenuParameterInitializeListener;
import com.huawei.camera.model.parameter.menu.WideApertureCaptureDisableParameter;

public class WideApertureMode extends CaptureMode implements CaptureEventListener,
        CaptureModeSwitchEventListener, CaptureResourceMeasureListener, MenuParameterInitializeListener {

    private static final String TAG = "CAMERA3_" + WideApertureMode.class.getSimpleName();

    /**
     * Cached here and used to show and hide the hint, while the mode checks below look the
     * parameter up from the context each time.
     */
    private CaptureModeParameter mCaptureModeParameter;

    private WideApertureCaptureDisableParameter mWideApertureCaptureDisableParameter;

    public WideApertureMode(CameraContext cameraContext) {
        super(cameraContext);
        mCaptureModeParameter = mCameraContext.getParameter(CaptureModeParameter.class);
        mWideApertureCaptureDisableParameter = mCameraContext.getParameter(WideApertureCaptureDisableParameter.class);
        // Registers ApertureValueParameter as one of the parameter classes tied to this mode.
        mParameters.add(ApertureValueParameter.class);
        ((CameraListener) mCameraContext).addMenuParameterInitializeListener(this);
        ((CameraListener) mCameraContext).addCaptureModeSwitchEventListener(this);
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
    }

    @Override
    public void onResume() {
        // A fresh PreviewState is installed and started before the base resume, so every resume
        // begins in preview even if the mode was left in the disabled state.
        mCurrentState = new PreviewState(this);
        mCurrentState.onStart();
        super.onResume();
        // Registered only after resume, so onCaptureResourceAvailable gets reports only between
        // resume and pause.
        PostCamera2.addCaptureResourceMeasureListener(this);
    }

    @Override
    public void onPause() {
        // The hint is hidden before the base pause runs.
        mCaptureModeParameter.hideCaptureModeOnScreenHint(true, 2131493437);
        super.onPause();
        PostCamera2.removeCaptureResourceMeasureListener(this);
    }

    @Override
    public void onCaptureModeSwitchStart(boolean toNewMode) {
        //Do nothing.
    }

    @Override
    public void onCaptureModeSwitchFinish(boolean toNewMode) {
        // Acts only when the selected capture mode value equals this class's full name;
        // runOnUiThread makes the hint update happen on the UI thread whatever thread calls back.
        if (mCameraContext.getParameter(CaptureModeParameter.class) != null
                && WideApertureMode.class.getName().equals(mCameraContext.getParameter(CaptureModeParameter.class).get())) {
            mCameraContext.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mCaptureModeParameter.showCaptureModeOnScreenHint(2131493437);
                }
            });
        }
    }

    @Override
    public void onMenuParameterParsed() {
        //Do nothing.
    }

    @Override
    public void onMenuParameterInitialized() {
        // Uses the same check as after a mode switch, so the hint also appears when this mode is
        // already selected once menu parameters finish initializing.
        if (mCameraContext.getParameter(CaptureModeParameter.class) != null
                && WideApertureMode.class.getName().equals(mCameraContext.getParameter(CaptureModeParameter.class).get())) {
            mCameraContext.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mCaptureModeParameter.showCaptureModeOnScreenHint(2131493437);
                }
            });
        }
    }

    @Override
    public void onCapturePrepare() {
        //Do nothing.
    }

    @Override
    public void onCaptureCanceled() {
        //Do nothing.
    }
    @Override
    public void onCaptureStart() {
        //Do nothing.
    }
    @Override
    public void onCaptureStop() {
        // Hides the hint when a capture stops, but only while this mode is still the selected one.
        if (mCameraContext.getParameter(CaptureModeParameter.class) != null
                && WideApertureMode.class.getName().equals(mCameraContext.getParameter(CaptureModeParameter.class).get())) {
            mCaptureModeParameter.hideCaptureModeOnScreenHint(true, 2131493437);
        }
    }

    @Override
    public void onCaptureFinished() {
        //Do nothing.
    }

    @Override
    public void onFakeDataReport(int fakeCount, int fakeIndex) {
    }

    @Override
    public void onCaptureResourceAvailable(boolean hasAvailableResource) {
        // A false report or an "off" flag leaves the state alone; otherwise preview is restored
        // and "off" is pushed through setParameter to re-enable capture.
        if (hasAvailableResource && mWideApertureCaptureDisableParameter!= null && "on".equals(mWideApertureCaptureDisableParameter.get())) {
            onCaptureStateChanged(new PreviewState(this));
            mWideApertureCaptureDisableParameter.set("off");
            mCameraContext.setParameter(mWideApertureCaptureDisableParameter);
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        // Any other parameter, or this one set to "off", goes straight to the base handler; "on"
        // first swaps in the disabled state.
        if (parameter instanceof WideApertureCaptureDisableParameter && "on".equals(parameter.get())) {
            onCaptureStateChanged(new WideApertureCaptureDisableState(this));
        }

        super.onParameterChanged(parameter, setToDeviceImmediately);
    }
}
