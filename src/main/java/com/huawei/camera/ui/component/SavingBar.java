/*
 * Lays out a rotatable saving overlay holding a progress bar and a circle, each time it is shown.
 * onShow first sets the layout to fill its parent and picks the rotation from the screen
 * orientation. It then places the circle at a top margin taken from resources, centered
 * horizontally over the preview. Capture state, parameter changes and hiding are ignored, and the
 * progress bar is set up once after inflation with a range of 0 to 100, starting at 0.
 */
package com.huawei.camera.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.ui.element.UiElement;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera2.commonui.RotateLinearLayout;

/**
 * class for Saving dialog
 */
public class SavingBar extends RotateLinearLayout implements UiElement {
    private static final String TAG = "CAMERA3_" + SavingBar.class.getSimpleName();

    private ProgressBar mProgresBar;
    private CameraContext mCameraContext;

    /**
     * The context must be a CameraActivity so it can supply the camera context.
     */
    public SavingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    /**
     * Finds the bar among the inflated children; it must exist in the layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgresBar = (ProgressBar) findViewById(R.id.saving_progressBar);
        mProgresBar.setMax(100);
        mProgresBar.setProgress(0);
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
    }

    @Override
    public void onShow() {
        updateUI();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
    }

    private void updateUI() {
        rotateSavingBarLayout();
        updateCircleLayout();
    }

    /**
     * Clears every centering and parent-alignment rule, so only the top-left alignment and the
     * explicit margins added afterwards decide the position.
     */
    private void deleteRule(RelativeLayout.LayoutParams rp){
        rp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        rp.removeRule(RelativeLayout.CENTER_VERTICAL);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_START);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_END);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * Centers the circle with a left margin of half the preview extent minus half the circle: a
     * 1080 pixel preview width and a 120 pixel circle give 480. In landscape the preview layout
     * height is used instead, with a different top-margin resource.
     */
    private void updateCircleLayout() {
        boolean screenPortrait =
                mCameraContext.getParameter(ScreenOrientationParameter.class).isScreenPortrait();
        RelativeLayout mSavingCircle = (RelativeLayout) findViewById(R.id.saving_circle);
        RelativeLayout.LayoutParams rp =
                (RelativeLayout.LayoutParams) mSavingCircle.getLayoutParams();
        CameraScreenNailParameter screenNailParam =
                mCameraContext.getParameter(CameraScreenNailParameter.class);

        int circleSize = AppUtil.getDimensionPixelSize(R.dimen.saving_bar_size);
        int topMargin = 0;
        int leftMargin = 0;
        if (screenPortrait) {
            topMargin = AppUtil
                    .getDimensionPixelSize(R.dimen.saving_bar_top_margin_portrait_screen);
            leftMargin = (int) (screenNailParam.getPreviewLayoutWidth() / 2.0 - circleSize / 2.0);
        } else {
            topMargin = AppUtil.getDimensionPixelSize(R.dimen.saving_bar_top_margin_landscape);
            leftMargin =
                    (int) (screenNailParam.getPreviewLayoutHeight() / 2.0 - circleSize / 2.0);
        }

        // Without layout params the circle keeps its current position.
        if (rp != null) {
            deleteRule(rp);
            rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rp.setMargins(leftMargin, topMargin, 0, 0);
            mSavingCircle.setLayoutParams(rp);
            mSavingCircle.requestLayout();
        }
    }

    /**
     * The size is the same in both branches, so only the rotation changes with screen orientation;
     * requestLayout then applies the updated params.
     */
    private void rotateSavingBarLayout() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (mCameraContext.getParameter(ScreenOrientationParameter.class).isScreenPortrait()) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setOrientation(0, false);
        } else {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setOrientation(3, false);
        }
        requestLayout();
    }
}
