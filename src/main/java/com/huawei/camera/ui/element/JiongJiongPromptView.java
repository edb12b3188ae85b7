/*
 * Shows a prompt panel that dismisses itself after ten seconds, on any touch, or when its
 * never-show box is checked. Each dismissal cancels the pending timeout, stores the never-show
 * choice in JiongJiongPromptParameter and pushes that parameter to the camera context. The view
 * itself is set to GONE only in onHide.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.JiongJiongPromptParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

/**
 * Prompt view.
 */
public class JiongJiongPromptView extends RelativeLayout implements UiElement {
    private static final String TAG = "CAMERA3_" + JiongJiongPromptView.class.getSimpleName();

    /**
     * Posted by onShow; dismisses without the never-show choice.
     */
    private Runnable timeExpire = new Runnable() {
        @Override
        public void run() {
            hide(false);
        }
    };
    JiongJiongPromptParameter mJiongJiongPromptParameter;
    private CameraContext mCameraContext;

    public JiongJiongPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a CameraActivity, or this cast throws ClassCastException.
        this.mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch is consumed so none reaches views below; a prompt that is not INVISIBLE is
        // dismissed without the never-show choice.
        if (getVisibility() != INVISIBLE) {
            hide(false);
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ImageView iv = (ImageView) findViewById(R.id.image_view);
        // Fixes the image to a square of 90 dp in pixels plus 2.
        int px = AppUtil.dpToPixel(90) + 2;
        iv.setMaxHeight(px);
        iv.setMinimumHeight(px);
        iv.setMaxWidth(px);
        iv.setMinimumWidth(px);
        mJiongJiongPromptParameter = mCameraContext.getParameter(JiongJiongPromptParameter.class);
        CheckBox cb = (CheckBox) findViewById(R.id.never_show);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only checking the box dismisses the prompt, so the reset to unchecked in onShow
                // does not start a dismissal.
                if (isChecked && getVisibility() != INVISIBLE) {
                    hide(true);
                }
            }
        });
        Util.setRobotRegularTypeFace((TextView) findViewById(R.id.prompt_school));
        Util.setTypeFace((TextView) findViewById(R.id.prompt_know_button), "/system/fonts/Roboto-Light.ttf");
    }

    private void hide(boolean isNeverShow) {
        // Cancels the timeout so a manual dismissal is not followed by a second one from the
        // timer.
        removeCallbacks(timeExpire);
        if (mJiongJiongPromptParameter != null && mCameraContext != null) {
            // The stored value is true only for the never-show dismissal.
            mJiongJiongPromptParameter.set(isNeverShow);
            mCameraContext.setParameter(mJiongJiongPromptParameter, true);
        } else {
            Log.e(TAG, "JiongJiongPromptView call hide wrong due to " + "mJiongJiongPromptParameter :"
                    + mJiongJiongPromptParameter + " mCameraContext :" + mCameraContext);
        }
    }

    @Override
    public void onShow() {
        CheckBox cb = (CheckBox) findViewById(R.id.never_show);
        // Cleared before showing so each appearance starts with the box unchecked.
        cb.setChecked(false);
        setVisibility(VISIBLE);
        // Timeout of 10000 milliseconds, cancelled by any dismissal or by onHide.
        postDelayed(timeExpire, 10000);
    }

    @Override
    public void onHide() {
        // Cancels the timeout so it cannot fire after the view is gone.
        removeCallbacks(timeExpire);
        setVisibility(GONE);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {

    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {

    }

    public boolean isVisibility() {
        return getVisibility() == VISIBLE;
    }
}
