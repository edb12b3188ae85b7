/*
 * A fading seek bar for choosing the effect strength, where the bar position is written straight
 * into the effect level parameter. resume reads the current level into the bar, shows it and
 * starts its fade. It then registers this bar with the zoom bar, focus bar, QR code view, capture
 * and timer events and two parameters. pause removes those registrations and hides the bar. Most
 * callbacks only hide the bar: when a sibling bar or the QR view appears, when a capture or timer
 * starts, when the capture mode changes, or when the UI display event value is 1.
 */
package com.huawei.camera.ui.element;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.TimerEventListener;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.ui.menu.EffectLevelParameter;

public class EffectLevelBar extends AbstractHwFadeSeekBarPlus implements CaptureEventListener, TimerEventListener,
        ParameterChangedListener, AbstractHwSeekBar.OnBarStatusChangedListener,
        QrCodeView.OnQrCodeViewStatusChangeListener {

    /**
     * Sibling views found in resume; this bar listens to them so it can hide itself when one of
     * them is shown.
     */
    private FocusBar mFocusBar;
    private ZoomBar mZoomBar;
    private QrCodeView mQrCodeView;
    /**
     * Kept so pause removes the listener from the same instances resume registered on.
     */
    private CaptureModeParameter mCaptureModeParameter;
    private UiDisplayEventParameter mUiDisplayEventParameter;

    /**
     * Constructor of EffectLevelBar
     *
     * @param context context information of application
     * @param attrs attributes of xml tag
     */
    public EffectLevelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeekBar.setThumb(getResources().getDrawable(2130837667));
        mSeekBar.setThumbOffset(0);
    }

    public void resume() {
        initializeBar();
        show();
        fade();
        // getContext must be an Activity here; each view is null-checked below because the layout
        // may not contain it.
        mZoomBar = (ZoomBar) ((Activity) getContext()).findViewById(R.id.zoom_bar);
        mFocusBar = (FocusBar) ((Activity) getContext()).findViewById(R.id.focus_bar);
        mQrCodeView = (QrCodeView) ((Activity) getContext()).findViewById(R.id.qrcode_result_view);
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
        ((CameraListener) mCameraContext).addTimerEventListener(this);
        if (mZoomBar != null) {
            mZoomBar.addBarStatusChangedListener(this);
        }
        if (mFocusBar != null) {
            mFocusBar.addBarStatusChangedListener(this);
        }
        if (mQrCodeView != null) {
            mQrCodeView.addQrCodeViewStatusChangeListener(this);
        }
        mCaptureModeParameter = mCameraContext.getParameter(CaptureModeParameter.class);
        if (null != mCaptureModeParameter) {
            mCaptureModeParameter.addParameterChangedListener(this);
        }
        // Unlike the effect level parameter, both parameters here may be absent, so each
        // registration is guarded.
        mUiDisplayEventParameter = mCameraContext
                .getParameter(UiDisplayEventParameter.class);
        if (mUiDisplayEventParameter != null) {
            mUiDisplayEventParameter.addParameterChangedListener(this);
        }
    }

    /**
     * Undoes the registrations made in resume and then hides the bar, so call it only after
     * resume.
     */
    public void pause() {
        if (mZoomBar != null) {
            mZoomBar.removeBarStatusChangedListener(this);
            mZoomBar = null;
        }
        if (mFocusBar != null) {
            mFocusBar.removeBarStatusChangedListener(this);
        }
        ((CameraListener) mCameraContext).removeCaptureEventListener(this);
        ((CameraListener) mCameraContext).removeTimerEventListener(this);
        if (null != mCaptureModeParameter) {
            mCaptureModeParameter.removeParameterChangedListener(this);
        }
        if (mQrCodeView != null) {
            mQrCodeView.removeQrCodeViewStatusChangeListener(this);
        }
        if (mUiDisplayEventParameter != null) {
            mUiDisplayEventParameter.removeParameterChangedListener(this);
        }
        hide();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // The progress becomes the stored value as is: progress 2 is stored as "2", then applied
        // through the camera context with the update flag set.
        EffectLevelParameter parameter = mCameraContext.getParameter(EffectLevelParameter.class);
        if (parameter != null) {
            parameter.set(String.valueOf(progress));
            mCameraContext.setParameter(parameter, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    protected void initializeBar() {
        super.initializeBar();
        // The effect level parameter must exist here, because it is read without a null check.
        mTitle.setText(getResources().getString(2131493512));
        EffectLevelParameter parameter = mCameraContext
                .getParameter(EffectLevelParameter.class);
        // The stored level is treated as an index: with 5 supported values the bar runs from 0 to
        // 4, and a stored "3" puts the thumb at 3.
        int value = Integer.parseInt(parameter.get());
        int supportedCount = parameter.getSupportedValues().size();
        mSeekBar.setMax(supportedCount - 1);
        mSeekBar.setProgress(value);
    }

    @Override
    public void onShow(View view) {
        // Called when the zoom or focus bar is shown, so the two bars never appear on screen
        // together.
        hide();
    }

    @Override
    public void onHide(View view) {
    }

    @Override
    public void onCapturePrepare() {
        // The bar is hidden while a capture is being prepared or running, and while the timer
        // counts down.
        hide();
    }

    @Override
    public void onCaptureCanceled() {
    }

    @Override
    public void onCaptureStart() {
        hide();
    }

    @Override
    public void onCaptureStop() {
    }

    @Override
    public void onCaptureFinished() {
    }

    @Override
    public void onFakeDataReport(int bokehFullAperture, int bokehFacePosition) {
    }

    @Override
    public void onTimerStart() {
        hide();
    }

    @Override
    public void onTimerStop() {
    }

    @Override
    public void onTimerCancel() {
    }

    @Override
    public void onParameterChanged(final Parameter parameter, final boolean updateAll) {
        super.onParameterChanged(parameter, updateAll);
        // post defers the work to this view's message queue, so hide runs on the UI thread
        // whichever thread reported the change.
        post(new Runnable() {
            @Override
            public void run() {
                if (parameter instanceof CaptureModeParameter) {
                    hide();
                } else if (parameter instanceof UiDisplayEventParameter) {
                    // Only the value 1 hides the bar; other display event values leave it as it
                    // is.
                    if (1 == ((UiDisplayEventParameter) parameter).get().intValue()) {
                        hide();
                    }
                }
            }
        });
    }

    @Override
    public void onQrCodeViewShow() {
        // Opening the QR code result view hides this bar.
        hide();
    }

    @Override
    public void onQrCodeViewHide() {
    }
}
