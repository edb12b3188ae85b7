/*
 * Wraps one IndicatorPage and registers itself with the camera context for camera switch and
 * capture mode switch events, hiding the indicators while those animations run. Show and hide are
 * posted to the UI thread and balanced by a counter, so the page reappears only after as many
 * shows as hides. Other events go straight to the page.
 */
package com.huawei.camera.ui.layer;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CameraSwitchAnimationEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchEventListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.page.IndicatorPage;
import com.huawei.camera.ui.page.Page;
import com.huawei.camera.util.ActivityUtil;

/**
 * The Layer which contains the indicators.
 */
public class IndicatorLayer implements CameraSwitchAnimationEventListener,
        CaptureModeSwitchEventListener, Layer {

    private Page mPage;
    // control the hide operation
    private int mHideCount = 0;
    private CameraContext mCameraContext;

    public IndicatorLayer(CameraActivity cameraActivity) {
        mPage = new IndicatorPage(cameraActivity);
        mCameraContext = cameraActivity.getCameraContext();
        ((CameraListener) mCameraContext)
                .addCameraSwitchAnimationEventListener(this);
        ((CameraListener) mCameraContext)
                .addCaptureModeSwitchEventListener(this);
    }

    @Override
    public void onResume() {
        mPage.resume();
    }

    @Override
    public void onPause() {
        // Pending hides are forgotten on pause, so the next show displays the page at once.
        mHideCount = 0;
        mPage.pause();
    }

    @Override
    public void show() {
        ActivityUtil.runOnUiThread(mCameraContext.getActivity(),
                new Runnable() {

                    @Override
                    public void run() {
                        // Two hides raise the count to 2; the first show lowers it to 1 and the
                        // page stays hidden, the second reaches 0 and shows it. A show with no
                        // pending hide goes to -1 and is clamped back to 0.
                        mHideCount--;
                        if (mHideCount <= 0) {
                            mPage.show();
                            mHideCount = 0;
                        }
                    }
                });
    }

    @Override
    public void hide() {

        ActivityUtil.runOnUiThread(mCameraContext.getActivity(),
                new Runnable() {

                    @Override
                    public void run() {
                        mHideCount++;
                        mPage.hide();
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDevice) {
        mPage.onParameterChanged(parameter, setToDevice);
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        mPage.onCaptureStateChanged(captureState);
    }

    @Override
    public void onCameraSwitchAnimationStart() {
        hide();
    }

    @Override
    public void onCameraSwitchAnimationFinish() {
        if (mCameraContext.getParameter(FocusParameter.class)
                .isFocusSupported()) {
            show();
        } else {
            // Without focus support the indicators are not shown again; one pending hide is
            // dropped directly on the calling thread instead.
            if (mHideCount > 0) {
                mHideCount--;
            }
        }
    }

    @Override
    public void onCaptureModeSwitchStart(boolean animation) {
        // Mode switches without an animation leave the indicators as they are.
        if (animation) {
            hide();
        }
    }

    @Override
    public void onCaptureModeSwitchFinish(boolean animation) {
        if (animation) {
            show();
        }
    }

}
