/*
 * Zoom seek bar that mirrors the camera's ZoomParameter and writes user drags back to it.
 * initialize() fetches the zoom, zoom-control and zoom-change parameters from the CameraContext
 * and registers this bar with them and with the focus and effect-level bars; release() undoes
 * those registrations. Parameter events are ignored until the base initialization flag and the
 * parameter manager are both ready, then handled on the view's thread through post(), where they
 * update progress, hide the bar, or reset zoom on mode or camera switches. While zoom values keep
 * arriving, ZoomChangeParameter is held "on", and a delayed handler message turns it back "off".
 */
package com.huawei.camera.ui.element;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ZoomControlParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.ZoomChangeParameter;
import com.huawei.camera.model.parameter.menu.ZoomParameter;
import com.huawei.camera.report.CameraReporter;

/**
 * ZoomBar is used to show zoom value when user zoom in or zoom out.
 */
public class ZoomBar extends AbstractHwSeekBar implements AbstractHwFadeSeekBarPlus.OnBarStatusChangedListener,
        AbstractHwSeekBar.OnBarStatusChangedListener {

    private ZoomParameter mZoomParameter;
    private ZoomControlParameter mZoomControlParameter;
    // Set to "on" while zooming; reset to "off" 1000ms after the last zoom change.
    private ZoomChangeParameter mZoomChangeParameter;
    private FocusBar mFocusBar;
    private EffectLevelBar mEffectLevelBar;
    private CameraContext mCameraContext;
    /**
     * Message 1 is the timeout that fires 1000 ms after the last zoom update, since each update
     * cancels and re-sends it. It publishes "off" only if the flag is still "on", so a repeat does
     * not notify twice.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if ("on".equals(mZoomChangeParameter.get())) {
                        mZoomChangeParameter.set("off");
                        mCameraContext.setParameter(mZoomChangeParameter, true);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    public ZoomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a CameraActivity; any other context makes this cast throw.
        mCameraContext = ((CameraActivity) context).getCameraContext();
        mPlusView.setContentDescription(getResources().getString(R.string.zoom_in_button));
        mMinusView.setContentDescription(getResources().getString(R.string.zoom_out_button));
        // The spoken description starts at 1.0 and is replaced by updateContentDescription() with
        // the formatted zoom times.
        mSeekBarLayout.setContentDescription("1.0");

        // Pins the inner seek bar to the bottom of its RelativeLayout parent; the params object is
        // modified and then set back so the change is applied.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mSeekBar.getLayoutParams();
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mSeekBar.setLayoutParams(rl);

    }

    @Override
    public void initialize() {
        super.initialize();
        mFocusBar = (FocusBar) ((Activity) getContext()).findViewById(R.id.focus_bar);

        mZoomParameter = mCameraContext.getParameter(ZoomParameter.class);
        mZoomControlParameter = mCameraContext.getParameter(ZoomControlParameter.class);
        mZoomParameter.addParameterChangedListener(this);
        mZoomControlParameter.addParameterChangedListener(this);
        // Listens to the focus bar, and below the effect-level bar, whose show callbacks hide this
        // bar.
        mFocusBar.addBarStatusChangedListener(this);
        // Progress is synced only when the zoom-bar status is not HIDE.
        if (isCanShow()) {
            setProgressByValue(mZoomParameter.getZoomValue());
        }
        mZoomChangeParameter = mCameraContext.getParameter(ZoomChangeParameter.class);
        mEffectLevelBar = (EffectLevelBar) ((Activity) getContext()).findViewById(R.id.effect_level_bar);
        mEffectLevelBar.addBarStatusChangedListener(this);
    }

    @Override
    public void release() {
        if (mZoomParameter != null) {
            mZoomParameter.removeParameterChangedListener(this);
        }
        if (mZoomControlParameter != null) {
            mZoomControlParameter.removeParameterChangedListener(this);
        }
        if (mFocusBar != null) {
            mFocusBar.removeBarStatusChangedListener(this);
        }
        mFocusBar = null;
        // Drops any pending "off" timeout so the handler does not touch the parameters after
        // release.
        mHandler.removeMessages(1);

        if (mEffectLevelBar != null) {
            mEffectLevelBar.removeBarStatusChangedListener(this);
            mEffectLevelBar = null;
        }

        super.release();

    }

    /**
     * Ends the zoom after the seek bar has been dragged.
     */
    @Override
    protected void onSeekEnd() {
        if (mZoomParameter != null) {
            // Records the bar as the zoom source before ending the zoom.
            CameraReporter.storeTempZoomMode("bar");
            mZoomParameter.zoomEnd();
        }

    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        // Events before initialization are dropped entirely, including the super call.
        if (!isInitialization || !mCameraContext.getParameterManager().isParameterInitialized()) {
            return;
        }
        super.onParameterChanged(parameter, setToDeviceImmediately);

        // The work runs later on the view's thread, so the pause check and parameter state are
        // read at run time, not at notification time.
        post(new Runnable() {

            @Override
            public void run() {
                // When application is paused, zoom bar should not show.
                if (mCameraContext.isPaused()) {
                    return;
                }

                if (parameter instanceof ZoomControlParameter) {
                    ZoomControlParameter p = (ZoomControlParameter) parameter;
                    // Hides when zoom is unsupported, the bar is disabled for zoom, or the bar
                    // status is HIDE.
                    if (!p.isSupported() || !p.getZoombarSupport() || !isCanShow()) {
                        hide();
                        return;
                    }

                }

                if (parameter instanceof ZoomParameter) {
                    ZoomParameter p = (ZoomParameter) parameter;
                    if (!mZoomControlParameter.isSupported() || !mZoomControlParameter.getZoombarSupport()
                            || !isCanShow()) {
                        hide();
                        return;
                    }
                    // Restarts the one-second timeout on each zoom change: changes at 0 ms and 600
                    // ms keep the flag "on" until 1600 ms.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    if ("off".equals(mZoomChangeParameter.get())) {
                        mZoomChangeParameter.set("on");
                        mCameraContext.setParameter(mZoomChangeParameter, true);
                    }
                    setProgressByValue(p.getZoomValue());
                }

                // On a capture-mode or camera switch the zoom is reset: progress 0 is converted
                // and written to the ZoomParameter, the zoom is ended, and the bar hides.
                if (parameter instanceof CaptureModeParameter || parameter instanceof CameraIdParameter) {
                    setValueByProgress(0);
                    if (mZoomParameter != null) {
                        mZoomParameter.zoomEnd();
                    }
                    hide();
                }
            }
        });
    }

    @Override
    protected int getValue() {
        // With no ZoomParameter yet, value and max both read as 0.
        return mZoomParameter == null ? 0 : mZoomParameter.getZoomValue();
    }

    @Override
    protected int getMaxValue() {
        return mZoomParameter == null ? 0 : mZoomParameter.getZoomMax();
    }

    @Override
    protected int getMinValue() {
        return 0;
    }

    private int getStepNum() {
        // The step count is the zoom range clamped to 0..30: max 10 gives 10 steps, max 99 gives
        // 30.
        int dur = getMaxValue() - getMinValue();
        if (dur <= 0) {
            dur = 0;
        } else if (dur > 30) {
            dur = 30;
        }
        return dur;
    }

    @Override
    protected int getStepValue() {
        // Rounds up so the steps cover the range: max 99 over 30 steps gives ceil(3.3) = 4, max 10
        // gives 1. With a range of 0 the division is 0.0/0, NaN, which the int cast turns into 0.
        return (int) Math.ceil((double) (getMaxValue() - getMinValue()) / getStepNum());
    }

    @Override
    public void hide() {

        // In ALWAYS_SHOW status hide() does nothing; otherwise it clears the zoom-change flag,
        // hides, and records status HIDE, which isCanShow() then reads as not showable.
        if (mZoomControlParameter != null
                && ZoomControlParameter.ZOOM_BAR_STATUS.ALWAYS_SHOW != mZoomControlParameter.getZoomBarStatus()) {
            if ("on".equals(mZoomChangeParameter.get())) {
                mZoomChangeParameter.set("off");
                mCameraContext.setParameter(mZoomChangeParameter, true);
            }
            // The trigger mode is reported only when the bar was actually visible before hiding.
            if (getVisibility() != View.GONE) {
                CameraReporter.reportZoomTriggerMode();
            }
            super.hide();
            mZoomControlParameter.setZoomBarStatus(ZoomControlParameter.ZOOM_BAR_STATUS.HIDE);
        }
    }

    @Override
    public void fade() {
        // ALWAYS_SHOW also blocks fading.
        if (ZoomControlParameter.ZOOM_BAR_STATUS.ALWAYS_SHOW != mZoomControlParameter.getZoomBarStatus()) {
            super.fade();
        }
    }

    private boolean isCanShow() {
        return ZoomControlParameter.ZOOM_BAR_STATUS.HIDE != mZoomControlParameter.getZoomBarStatus();
    }

    @Override
    public void setValueByProgress(int progress) {
        int zoom = progressToValue(progress);
        // Values outside 0..max are ignored; valid ones are written and pushed to the device
        // immediately.
        if (mZoomParameter != null && zoom >= 0 && zoom <= mZoomParameter.getZoomMax()) {
            mZoomParameter.setZoomValue(zoom);
            mCameraContext.setParameter(mZoomParameter, true);
        }
    }

    @Override
    public void onShow(View view) {
        // A registered bar reporting that it shows makes this bar hide.
        hide();
    }

    @Override
    public void onHide(View view) {

    }

    public void updateContentDescription() {
        // Formats talkback_zoom_status with the current zoom times; it reads mZoomParameter, so it
        // needs initialize() to have run.
        mSeekBarLayout.setContentDescription(String.format(getResources().getString(R.string.talkback_zoom_status),
                mZoomParameter.getZoomTimes()));
    }

    @Override
    public void performAccessibilityVoiceAction() {
        updateContentDescription();
        // Focuses the seek bar layout and sends an accessibility-focused event so the new
        // description is read out.
        mSeekBarLayout.requestFocus();
        mSeekBarLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    @Override
    public void onFadeSeekBarShow(View view) {
        // The fade bar showing gets the same response: this bar hides.
        hide();
    }

    @Override
    public void onFadeSeekBarHide(View view) {
        // do nothing.
    }
}
