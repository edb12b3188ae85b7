/*
 * Runs makeup capture: it tells the device whether makeup mode is on or off and chooses the
 * starting capture state. It also keeps two bars in step: the beauty bar, set through the photo
 * beauty parameter, and the makeup color effect bar, shown on the UI thread. The beauty bar is
 * turned off in Meiwo states, on pause and when a makeup effect other than none is chosen. The
 * makeup bar is shown whenever the current state is not a Meiwo state. Generic beauty level
 * lookups resolve to the photo beauty level.
 */
package com.huawei.camera.model.capture;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.beautyme.AbstractMeiwoCaptureState;
import com.huawei.camera.model.capture.beautyme.parameter.BeautyMeParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.AbstractBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.FrontPanoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.HoldMeiwoStateParameter;
import com.huawei.camera.model.parameter.menu.MakeupEffectParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixLevelParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.Log;

public class MakeupMode extends CaptureMode {
    private static final String TAG = "CAMERA3_" + MakeupMode.class.getSimpleName();
    /**
     * Taken from the camera context at construction and reused for each device request.
     */
    protected MakeupEffectParameter mMakeupEffectParameter = null;

    public MakeupMode(CameraContext cameraContext) {
        super(cameraContext);
        mParameters.add(MakeupEffectParameter.class);
        mParameters.add(PhotoBeautyLevelParameter.class);
        mParameters.addIgnored(FrontPanoBeautyLevelParameter.class);
        mParameters.addIgnored(WeltaNixLevelParameter.class);
        mMakeupEffectParameter = mCameraContext.getParameter(MakeupEffectParameter.class);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "MakeupMode onResume");
        setMakeupModeState("on");
        // While the hold parameter reports hold, the current state is neither replaced nor
        // restarted on resume.
        if (!isHoldState()) {
            stateOnResume();
        }
        // The beauty bar is set before the makeup bar and before the base resume, based on the
        // state just chosen.
        showBeautyBar();
        // The makeup bar is only shown outside the Meiwo states
        if (!(mCurrentState instanceof AbstractMeiwoCaptureState)) {
            showMakeupBar();
        }
        super.onResume();
    }

    /**
     * One runnable instance is reused for every post to the UI thread; it casts the activity to
     * CameraActivity.
     */
    private Runnable mShowMakeupRunnable = new Runnable() {
        @Override
        public void run() {
            CameraActivity cameraActivity = (CameraActivity) mCameraContext.getActivity();
            cameraActivity.getUiManager().showMakeupColorEffectBar();
        }
    };

    private void showMakeupBar() {
        ActivityUtil.runOnUiThread(mCameraContext.getActivity(), mShowMakeupRunnable);
    }

    private boolean isHoldState() {
        HoldMeiwoStateParameter parameter = mCameraContext
                .getParameter(HoldMeiwoStateParameter.class);
        // A missing hold parameter counts as not holding.
        return null != parameter && parameter.isHold();
    }

    private void stateOnResume() {
        // A photo review state is kept as it is; otherwise a new state is chosen.
        if (!(mCurrentState instanceof PhotoReviewState)) {
            BeautyMeParameter beautyparam = mCameraContext.getParameter(BeautyMeParameter.class);
            // When the tip should be shown, the BeautyMe value is forced to the tips state with a
            // close button before the state is generated from it.
            if (needShowBeautyTip()) {
                beautyparam.set("MeiwoTips");
                beautyparam.setNeedShowCloseButton(true);
            }
            CaptureState newState = genCaptureState(beautyparam.get());
            // If no state is generated from the parameter value, a plain PreviewState is used.
            if (newState != null) {
                mCurrentState = newState;
            } else {
                mCurrentState = new PreviewState(this);
            }
        }
        mCurrentState.onStart();
    }

    private void showBeautyBar() {
        // Meiwo states turn the beauty bar off and every other state turns it on; both cases apply
        // the change with setDevice true.
        if (mCurrentState instanceof AbstractMeiwoCaptureState) {
            PhotoBeautyParameter beautybar = getParameter(PhotoBeautyParameter.class);
            beautybar.set("off");
            setParameter(beautybar, true);
        } else {
            PhotoBeautyParameter beautybar = getParameter(PhotoBeautyParameter.class);
            beautybar.set("on");
            setParameter(beautybar, true);
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean viaUser) {
        super.onParameterChanged(parameter, viaUser);
        if (parameter instanceof MakeupEffectParameter) {
            // Choosing none restores the bar by the current state's rule; any other effect hides
            // it.
            if ("none".equals(parameter.get())) {
                showBeautyBar();
            } else {
                hideBeautyBar();
            }
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        super.onCaptureStateChanged(captureState);
        // After a state change the beauty bar is reconsidered only when no makeup effect is
        // chosen, so an active effect leaves it as it was.
        if (null != mMakeupEffectParameter
                && "none".equals(mMakeupEffectParameter.get())) {
            showBeautyBar();
        }
        if (!(mCurrentState instanceof AbstractMeiwoCaptureState)) {
            showMakeupBar();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "BeautyMode onPause");
        // Pause turns makeup off on the device and hides the beauty bar before the base pause; the
        // makeup bar is not hidden here.
        setMakeupModeState("off");
        hideBeautyBar();
        super.onPause();
    }

    private void setMakeupModeState(String modeState) {
        mMakeupEffectParameter.setMakeupModeState(modeState);
        // The makeup parameter is sent on its own in a fresh request.
        SetParameterRequest request = SetParameterRequest.obtain();
        request.add(mMakeupEffectParameter);
        DeviceManager.instance().sendRequest(request);
    }

    private void hideBeautyBar() {
        PhotoBeautyParameter beautybar = getParameter(PhotoBeautyParameter.class);
        beautybar.set("off");
        setParameter(beautybar, true);
    }

    @Override
    public <T extends Parameter> T getParameter(Class<T> c) {
        T value = null;
        // Abstract beauty level requests resolve to the photo beauty level; the inner call uses
        // the concrete class, so it reaches the base lookup.
        if (AbstractBeautyLevelParameter.class.equals(c)) {
            value = (T) getParameter(PhotoBeautyLevelParameter.class);
        } else {
            value = super.getParameter(c);
        }

        return value;
    }

}
