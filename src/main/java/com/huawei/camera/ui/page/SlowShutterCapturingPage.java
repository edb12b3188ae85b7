/*
 * A page used during a slow-shutter capture that delegates display and parameter and state events
 * to the mode page. On resume it hides the preview controls, except the shutter, and shows a
 * timer. On pause it restores the controls and stops that timer.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.element.TimerTextView;

public class SlowShutterCapturingPage implements Page {
    protected ModePage mPage;
    protected CameraContext mCameraContext;
    protected TimerTextView mTimer;

    public SlowShutterCapturingPage(ModePage page) {
        mPage = page;
        mCameraContext = mPage.getUiManager().getCameraContext();
    }

    @Override
    public void hide() {
        mPage.hide();
    }

    @Override
    public void show() {
        mPage.show();
    }

    @Override
    public void resume() {
        hideUIInPreviewStateExceptShutter();
        // Keeps the view returned by mPage.show for the timer, cast to TimerTextView, so pause()
        // can stop it.
        mTimer = (TimerTextView) mPage.show(R.id.timer);
    }

    @Override
    public void pause() {
        showUIInPreviewState();
        // The timer is set only by resume(), so a pause without a prior resume skips stopping it.
        if (mTimer != null) {
            mTimer.stop();
        }
    }

    @Override
    public void onParameterChanged(Parameter newValue, boolean setToDeviceImmediately) {
        mPage.onParameterChanged(newValue, setToDeviceImmediately);
    }

    @Override
    public void onCaptureStateChanged(CaptureState currentState) {
        mPage.onCaptureStateChanged(currentState);
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is not passed to the mode page; this always returns false.
        return false;
    }

    public void hideUIInPreviewStateExceptShutter() {
        mPage.getUiManager().hideViews(R.id.mode_selector_container,
                R.id.switcher_container, R.id.sliding_menu, R.id.take_photo_indicator,
                R.id.plus_timer_btn, R.id.mode_switch_menu);
    }

    /**
     * Shows the controls that hideUIInPreviewStateExceptShutter hid, except take_photo_indicator,
     * and restores the effect level view.
     */
    public void showUIInPreviewState() {
        mPage.getUiManager().showViews(R.id.mode_selector_container,
                R.id.switcher_container, R.id.sliding_menu,
                R.id.plus_timer_btn, R.id.mode_switch_menu);
        mPage.getUiManager().showEffectLevelView();
    }
}
