package com.huawei.camera.model.capture;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.beautyme.AbstractMeiwoCaptureState;
import com.huawei.camera.model.capture.beautyme.parameter.BeautyMeParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.AbstractBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.FrontPanoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.HoldMeiwoStateParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixLevelParameter;
import com.huawei.camera.util.Log;

/**
 * Photo mode with a beauty bar. On resume it picks a capture state from BeautyMeParameter, unless
 * the hold parameter is set or a photo review is showing. After every state change it switches
 * PhotoBeautyParameter: off while a Meiwo state is active, and on otherwise. On pause it always
 * forces the bar off. Requests for the abstract beauty level are answered with the photo beauty
 * level parameter.
 */
public class BeautyMode extends CaptureMode {

    private static final String TAG = "CAMERA3_" + BeautyMode.class.getSimpleName();

    public BeautyMode(CameraContext cameraContext) {
        super(cameraContext);
        // This mode uses the photo beauty level. The front pano and WeltaNix levels are registered
        // as ignored.
        mParameters.add(PhotoBeautyLevelParameter.class);
        mParameters.addIgnored(FrontPanoBeautyLevelParameter.class);
        mParameters.addIgnored(WeltaNixLevelParameter.class);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "BeautyMode onResume");
        // When the hold parameter is set, the current state is kept and is not restarted. The bar
        // is still refreshed.
        if (!isHoldState()) {
            stateOnResume();
        }
        showBeautyBar();
        super.onResume();
    }

    private boolean isHoldState() {
        HoldMeiwoStateParameter parameter = mCameraContext.getParameter(HoldMeiwoStateParameter.class);
        return parameter != null && parameter.isHold();
    }

    private void stateOnResume() {
        // A review state is kept as it is, and only restarted, so a shown review is not replaced.
        if (!(mCurrentState instanceof PhotoReviewState)) {
            BeautyMeParameter parameter = mCameraContext.getParameter(BeautyMeParameter.class);
            // Setting "MeiwoTips" before genCaptureState runs makes the tip value decide which
            // state is built.
            if (needShowBeautyTip()) {
                parameter.set("MeiwoTips");
                parameter.setNeedShowCloseButton(true);
            }
            CaptureState newState = genCaptureState(parameter.get());
            if (newState != null) {
                mCurrentState = newState;
            } else {
                mCurrentState = new PreviewState(this);
            }
        }
        // Runs for the kept state too.
        mCurrentState.onStart();
    }

    @Override
    public void onParameterChanged(Parameter param, boolean immediately) {
        super.onParameterChanged(param, immediately);
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        super.onCaptureStateChanged(state);
        // The bar follows every state transition, not only the transitions made on resume.
        showBeautyBar();
    }

    private void showBeautyBar() {
        // A Meiwo state hides the bar and passes true to setParameter. Any other state shows the
        // bar and passes false.
        if (mCurrentState instanceof AbstractMeiwoCaptureState) {
            Parameter parameter = getParameter(PhotoBeautyParameter.class);
            parameter.set("off");
            setParameter(parameter, true);
        } else {
            Parameter parameter = getParameter(PhotoBeautyParameter.class);
            parameter.set("on");
            setParameter(parameter, false);
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "BeautyMode onPause");
        Parameter parameter = getParameter(PhotoBeautyParameter.class);
        // The bar is turned off before the superclass pauses, whatever state is active.
        parameter.set("off");
        setParameter(parameter, true);
        super.onPause();

    }

    @Override
    public <T extends Parameter> T getParameter(Class<T> clazz) {
        // Redirects the abstract level class to PhotoBeautyLevelParameter, the level class added
        // in the constructor.
        if (AbstractBeautyLevelParameter.class.equals(clazz)) {
            return (T) getParameter(PhotoBeautyLevelParameter.class);
        }
        return super.getParameter(clazz);
    }
}
