/*
 * A manual focus seek bar that maps bar progress to a focus value and back. initialize finds the
 * zoom and effect level bars, subscribes to the focus value parameter and to both bars, and then
 * runs the base setup; release undoes these in turn. The bar range and step come from the focus
 * value parameter, with fallbacks used while that parameter is unset. Moving the bar writes
 * progressToValue(progress) into the parameter, and outside focus-value changes move the thumb
 * only when manual focus is on and the focus mode is not "MF". The bar hides itself when the zoom
 * or effect level bar appears, when the capture mode or camera changes, or when the focus mode
 * switches to "MF".
 */
package com.huawei.camera.ui.element;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.FocusModeParameter;
import com.huawei.camera.model.parameter.menu.FocusValueParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;

/**
 * Manual focus bar,
 * sets the focus value from the bar progress.
 */
public class FocusBar extends AbstractHwSeekBar implements
        AbstractHwSeekBar.OnBarStatusChangedListener, AbstractHwFadeSeekBarPlus.OnBarStatusChangedListener {
    private static final String TAG = "CAMERA3_" + FocusBar.class.getSimpleName();
    /**
     * Null until initialize runs; the range getters return fallbacks until then.
     */
    private FocusValueParameter mFocusValueParameter;
    private CameraContext mCameraContext;
    private ZoomBar mZoomBar;
    private EffectLevelBar mEffectLevelBar;

    /**
     * Constructor of FocusBar
     *
     * @param context context information of application
     * @param attrs attributes of xml tag
     */
    public FocusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlusView.setImageResource(2130837956);
        mMinusView.setImageResource(2130837958);
        mCameraContext = ((CameraActivity) context).getCameraContext();

        mPlusView.setContentDescription(getResources().getString(2131493369));
        mMinusView.setContentDescription(getResources().getString(2131493370));

        // Align the seek bar to the bottom of its parent
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSeekBar.getLayoutParams();
        // Pins the seek bar to the bottom of this layout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mSeekBar.setLayoutParams(layoutParams);
    }

    @Override
    public void initialize() {
        mZoomBar = (ZoomBar) ((Activity)getContext()).findViewById(R.id.zoom_bar);
        mFocusValueParameter = mCameraContext
                .getParameter(FocusValueParameter.class);
        mFocusValueParameter.addParameterChangedListener(this);
        mZoomBar.addBarStatusChangedListener(this);
        mEffectLevelBar = (EffectLevelBar) ((Activity)getContext()).findViewById(R.id.effectlevel_bar);
        mEffectLevelBar.addBarStatusChangedListener(this);
        // Runs last, after the focus value parameter is set, so the range and step getters no
        // longer return their fallbacks.
        super.initialize();
    }

    /**
     * Each removal is guarded, so release is harmless when initialize did not run. The sibling bar
     * references are cleared.
     */
    @Override
    public void release() {
        if (null != mFocusValueParameter) {
            mFocusValueParameter.removeParameterChangedListener(this);
        }
        if (mZoomBar != null) {
            mZoomBar.removeBarStatusChangedListener(this);
            mZoomBar = null;
        }
        if (mEffectLevelBar != null) {
            mEffectLevelBar.removeBarStatusChangedListener(this);
            mEffectLevelBar = null;
        }
        super.release();
    }

    @Override
    protected int getMaxValue() {
        return null == mFocusValueParameter ? 0 : mFocusValueParameter.getMaxFocusValue();
    }

    @Override
    protected int getMinValue() {
        return null == mFocusValueParameter ? 0 : mFocusValueParameter.getMinFocusValue();
    }

    @Override
    protected int getStepValue() {
        // Returns -1 as the step fallback when no parameter is set, while the range fallbacks are
        // 0.
        return null == mFocusValueParameter ? -1 : mFocusValueParameter.getStepValue();
    }

    @Override
    public void onParameterChanged(final Parameter parameter, boolean updateAll) {
        // Changes are ignored until the base marks initialization done. Handling is posted to the
        // UI thread.
        if (isInitialization) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (parameter instanceof FocusValueParameter) {
                        if ("MF".equals(mCameraContext.getParameter(FocusModeParameter.class).get())) {
                            return;
                        }
                        FocusValueParameter focusParameter = (FocusValueParameter)parameter;
                        // The first focus value change after the show flag was cleared only sets
                        // the flag again and does not move the thumb. Later changes move it, but
                        // only in manual focus.
                        if (!focusParameter.isFocusBarShow()) {
                            focusParameter.setFocusBarShow(true);
                        } else {
                            if (!mCameraContext.getParameter(ManualFocusParameter.class).isManualFocus()) {
                                return;
                            }
                            setProgressByValue(Integer.parseInt(((FocusValueParameter) parameter).get()));
                        }
                    }
                    if (parameter instanceof CaptureModeParameter || parameter instanceof CameraIdParameter) {
                        hide();
                    }
                    // Switching the focus mode to "MF" hides the bar; other modes leave it as it
                    // is.
                    if (parameter instanceof FocusModeParameter) {
                        if ("MF".equals(parameter.get())) {
                            hide();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setValueByProgress(int value) {
        if (null != mFocusValueParameter) {
            mFocusValueParameter.set(String.valueOf(progressToValue(value)));
            mCameraContext.setParameter(mFocusValueParameter, true);
        }
    }

    @Override
    public void show() {
        if ("MF".equals(mCameraContext.getParameter(FocusModeParameter.class).get())) {
            return;
        }
        if (!mCameraContext.getParameter(ManualFocusParameter.class).isManualFocus()) {
            return;
        }
        super.show();
    }

    @Override
    protected void onSeekEnd() {
        ((CameraListener) mCameraContext).onManualFocusEnd();
    }

    @Override
    public void onShow(View v) {
        hide();
    }
    @Override
    public void onHide(View v) {
    }

    /**
     * Announces the current focus value as an integer, so the parameter must be set and hold a
     * number.
     */
    public void updateContentDescription() {
        mSeekBarLayout.setContentDescription(
                String.format(getResources().getString(2131493368),
                        Integer.parseInt(mFocusValueParameter.get()) ));
    }

    @Override
    public void performAccessibilityVoiceAction() {
        // The description is refreshed before the event is sent, so the announcement reads the
        // current value.
        updateContentDescription();
        mSeekBarLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    @Override
    public void onFadeSeekBarShow(View v) {
        hide();
    }

    @Override
    public void onFadeSeekBarHide(View v) {
    }

}
