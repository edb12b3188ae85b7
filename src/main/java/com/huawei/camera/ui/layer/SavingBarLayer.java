package com.huawei.camera.ui.layer;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.PhotoReviewState;
import com.huawei.camera.model.capture.SavedPictureState;
import com.huawei.camera.model.capture.SavingPictureState;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;

/**
 * Shows a saving bar only while a third-party photo capture intent saves its picture.
 */
public class SavingBarLayer implements Layer {
    private static final String TAG = "CAMERA3_" + SavingBarLayer.class.getSimpleName();
    private ViewGroup mLayout;
    private CaptureState mCurrentCaptureState;
    private ViewInflater mInflater;
    private UiManager mUiManager;
    private CameraContext mCameraContext;

    public SavingBarLayer(UiManager uiManager, ViewInflater inflater) {
        mUiManager = uiManager;
        mCameraContext = uiManager.getCameraContext();
        mInflater = inflater;
        mLayout = (ViewGroup) mInflater.inflate(2130903139);
        mLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Called when the {@link Activity} is resumed.
     */
    @Override
    public void onResume() {

    }

    /**
     * Called when the {@link Activity} is paused.
     */
    @Override
    public void onPause() {

    }

    /**
     * Called to show the current layer.
     */
    @Override
    public void show() {

    }

    /**
     * Called to hide the current layer.
     */
    @Override
    public void hide() {

    }

    private void showSavingBar() {
        if (isThirdPartCapture()) {
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideSavingBar() {
        if (isThirdPartCapture()) {
            mLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called when the System hard key of back is pressed.
     *
     * @return if true, consume this event; otherwise, dispatch this event to
     *         the next layer.
     */
    @Override
    public boolean onBackPressed() {
        // Back is swallowed while a third-party capture is still saving the picture.
        return isThirdPartCapture() && mCurrentCaptureState instanceof SavingPictureState;
    }

    /**
     * Called when the parameter is changed.
     *
     * @param param
     *            The parameter.
     * @param isDeviceUpdated
     *            whether the parameter is set to the device immediately.
     */
    @Override
    public void onParameterChanged(Parameter param, boolean isDeviceUpdated) {

    }

    /**
     * Called when the CaptureState is changed.
     *
     * @param state
     *            The CaptureState is changed to.
     */
    @Override
    public void onCaptureStateChanged(CaptureState state) {
        this.mCurrentCaptureState = state;
        // Other capture states leave the bar's visibility unchanged.
        if (mCurrentCaptureState instanceof SavingPictureState) {
            showSavingBar();
        } else if (mCurrentCaptureState instanceof SavedPictureState
                || mCurrentCaptureState instanceof PhotoReviewState) {
            hideSavingBar();
        }
    }

    private boolean isThirdPartCapture() {
        // With no context, or no entry parameter, this counts as a normal capture, so the bar
        // stays hidden and back is not consumed.
        if (mUiManager == null || mCameraContext == null) {
            return false;
        }
        CameraEntryParameter cameraEntry = mCameraContext.getCurrentParameter(CameraEntryParameter.class);
        if (cameraEntry == null) {
            return false;
        }
        return cameraEntry.isPhotoCaptureIntent();
    }

}
