/*
 * Drives the front-camera self-timer screen. resume hides the main UI layers and resumes face
 * detection where it is supported. It then shows the timer view with a JiongJiongComponent overlay
 * on the preview frame and starts the view counting from the TimerCaptureParameter value. While
 * resumed, a checker on the shutter button reports capture as unavailable, and the page hides
 * itself when the view reports timer end. pause undoes each step, and parameter and capture-state
 * events go to the timer view.
 */
package com.huawei.camera.ui.page;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.FaceDetectionParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.TimerCaptureParameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.component.JiongJiongComponent;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.element.FrontTimerView;
import com.huawei.camera.ui.element.PreviewFrameLayout;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CustomConfigurationUtil;

public class FrontTimerPage implements FrontTimerView.OnTimerStateChangeListener, Page {

    private FrontTimerView mFrontTimerView;
    private CameraContext mCameraContext;
    private UiManager mUiManager;
    private ShutterButton mShutterButton;
    private JiongJiongComponent mComponent;

    public FrontTimerPage(UiManager uiManager, ViewInflater viewInflater) {
        mUiManager = uiManager;
        mCameraContext = uiManager.getCameraContext();
        mShutterButton = (ShutterButton) uiManager.findViewById(R.id.shutter_button);

        // Which of the two layouts is inflated depends only on isJiongJiongRightPosition(); the
        // first value is kept when it returns true.
        int layout = 2130903078;
        if (!CustomConfigurationUtil.isJiongJiongRightPosition()) {
            layout = 2130903077;
        }

        mFrontTimerView = (FrontTimerView) viewInflater.inflate(layout);

        mComponent = new JiongJiongComponent((PreviewFrameLayout) uiManager.findViewById(R.id.preview_frame),
                mCameraContext);

        // hide() acts only on a VISIBLE view, so this does nothing if the layout starts hidden.
        // The checker field declared at the bottom is already set here, because instance
        // initializers run before the constructor body.
        hide();
    }

    @Override
    public void hide() {
        // The visibility guard turns repeated calls, such as onTimerEnd followed by pause, into
        // no-ops.
        if (mFrontTimerView.getVisibility() == View.VISIBLE) {
            mFrontTimerView.onHide();
            mComponent.onHide();
        }
    }

    @Override
    public void show() {
        if (AppUtil.isTabletProduct()) {
            mComponent.setMarginsForPad(mFrontTimerView);
        }
        mFrontTimerView.onShow();
        // The component is shown on the UI thread through the activity. With no context or
        // activity, the timer view is shown but the component is not.
        if (mCameraContext != null && mCameraContext.getActivity() != null) {
            mCameraContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mComponent.onShow();
                }
            });
        }
    }

    @Override
    public void resume() {
        mShutterButton.addCaptureAvailableChecker(mCaptureAvailableChecker);
        mFrontTimerView.setTimerStateChangeListener(this);

        // These five layers stay hidden until pause, even after onTimerEnd has hidden the timer
        // view.
        mUiManager.hideLayers(UiManager.LayerId.MAIN, UiManager.LayerId.ASSIST, UiManager.LayerId.INDICATOR,
                UiManager.LayerId.WATER_MARK, UiManager.LayerId.TIPS);

        FaceDetectionParameter parameter = mCameraContext.getCurrentParameter(FaceDetectionParameter.class);
        if (parameter != null && parameter.isSupported()) {
            parameter.resumeFaceDetection();
        }
        show();
        String captureCountdownValue = mCameraContext.getCurrentParameter(TimerCaptureParameter.class).get();
        // A null value gives a duration of 0 and "3" gives 3. A non-numeric value makes parseInt
        // throw NumberFormatException out of resume.
        int duration = captureCountdownValue == null ? 0 : Integer.parseInt(captureCountdownValue);
        mFrontTimerView.setDuration(duration);
        mFrontTimerView.start();
    }

    @Override
    public void pause() {
        mShutterButton.removeCaptureAvailableChecker(mCaptureAvailableChecker);
        // Clearing the listener before stop() detaches the page, so the view can no longer reach
        // onTimerEnd here once paused.
        mFrontTimerView.setTimerStateChangeListener(null);
        hide();
        mFrontTimerView.stop();
        mUiManager.showLayers(UiManager.LayerId.MAIN, UiManager.LayerId.ASSIST, UiManager.LayerId.INDICATOR,
                UiManager.LayerId.WATER_MARK, UiManager.LayerId.TIPS);
    }

    @Override
    public void onParameterChanged(Parameter changedParameter, boolean isCurrent) {
        mFrontTimerView.onParameterChanged(changedParameter, isCurrent);
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        mFrontTimerView.onCaptureStateChanged(captureState);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimerEnd() {
        hide();
    }

    /**
     * Always answers false, and is registered with the shutter button only between resume and
     * pause.
     */
    private ShutterButton.CaptureAvailableChecker mCaptureAvailableChecker = new ShutterButton.CaptureAvailableChecker() {

        @Override
        public boolean isCaptureAvailable() {
            return false;
        }
    };
}
