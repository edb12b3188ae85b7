/*
 * Drives the front panorama guide bar: the guide bar bitmap, a hint text and the direction-arrow
 * animation run through AnimationProcessor. onShow subscribes to the screen-nail, front panorama,
 * orientation and tips parameters, and onHide hides the hint and unsubscribes. Each change is
 * posted to the UI thread and ignored unless the capture mode is one of four front panorama modes,
 * otherwise the hint is hidden. In portrait the hint appears in this bar; in landscape it moves to
 * the tips parameter's on-screen hint. Entering the panorama preview state stops the arrow
 * animation.
 */
package com.huawei.camera.ui.component.panorama.frontPanorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.LandFrontPanoMode;
import com.huawei.camera.model.capture.LandFrontPanoWithoutBeautyMode;
import com.huawei.camera.model.capture.panorama.PanoramaPreviewState;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaBeautyMode;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.FrontPanoramaParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.ui.element.UiElement;

public class FrontPanoramaGuideBar extends RelativeLayout implements ParameterChangedListener, UiElement {
    private CameraContext mCameraContext;
    private ImageView mGuideBarImage;
    private TextView mHintTextView;
    private AnimationProcessor mAnimationProcessor;
    private LinearLayout mDirecLinearLayout;

    public FrontPanoramaGuideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCameraContext = ((CameraActivity) context).getCameraContext();
        // The processor resolves its arrow views through the activity, so the context must be the
        // CameraActivity that holds them.
        this.mAnimationProcessor = new AnimationProcessor(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mGuideBarImage = (ImageView) findViewById(R.id.speed_view);
        mHintTextView = (TextView) findViewById(R.id.text_view_hint);
        // AnimationProcessor looks up the same id activity-wide to show the layout, and this bar
        // hides it again on preview state.
        mDirecLinearLayout = (LinearLayout) findViewById(R.id.direction_linear_layout);
    }

    @Override
    public void onShow() {
        // The screen-nail, front panorama, orientation and tips parameters are subscribed here.
        mCameraContext.getParameter(CameraScreenNailParameter.class).addParameterChangedListener(this);
        mCameraContext.getParameter(FrontPanoramaParameter.class).addParameterChangedListener(this);
        mCameraContext.getParameter(ScreenOrientationParameter.class).addParameterChangedListener(this);
        mCameraContext.getParameter(TipsParameter.class).addParameterChangedListener(this);
        // The hint is refreshed immediately because no change event may arrive until a parameter
        // changes.
        updateHintText();
    }

    @Override
    public void onHide() {
        hideHint();
        mCameraContext.getParameter(CameraScreenNailParameter.class).removeParameterChangedListener(this);
        mCameraContext.getParameter(FrontPanoramaParameter.class).removeParameterChangedListener(this);
        mCameraContext.getParameter(ScreenOrientationParameter.class).removeParameterChangedListener(this);
        mCameraContext.getParameter(TipsParameter.class).removeParameterChangedListener(this);
    }

    @Override
    public void onParameterChanged(final Parameter parameter, boolean enforceChange) {
        // Posting runs the handling on this view's UI thread after the current call returns, so
        // the capture mode is read at that later time.
        this.post(new Runnable() {
            @Override
            public void run() {
                CaptureModeParameter captureModeParameter = mCameraContext.getParameter(CaptureModeParameter.class);
                if (captureModeParameter == null) {
                    return;
                }
                // The mode value is compared case-insensitively against the class names of the
                // four front panorama modes. A screen-nail change only reaches this check, so it
                // can hide the hint but does nothing else.
                if (!(FrontPanoramaMode.class.getName().equalsIgnoreCase(captureModeParameter.get())
                        || FrontPanoramaBeautyMode.class.getName().equalsIgnoreCase(captureModeParameter.get())
                        || LandFrontPanoMode.class.getName().equalsIgnoreCase(captureModeParameter.get()) || LandFrontPanoWithoutBeautyMode.class
                            .getName().equalsIgnoreCase(captureModeParameter.get()))) {
                    hideHint();
                    return;
                }

                if (parameter instanceof FrontPanoramaParameter) {
                    Bitmap bitmap = ((FrontPanoramaParameter) parameter).getGuideBarImage();
                    mGuideBarImage.setImageBitmap(bitmap);

                    // Clearing follows AnimationProcessor's repeat-count-2 rule. Starting is
                    // ignored while an earlier animation still runs.
                    if (!((FrontPanoramaParameter) parameter).getNeedShowAnimation()) {
                        mAnimationProcessor.clearCurrentAnimation();
                    } else if (((FrontPanoramaParameter) parameter).getNeedShowAnimation()) {
                        mAnimationProcessor.startAnimation(((FrontPanoramaParameter) parameter).getAnimationInfo());
                    }
                    updateHintText();
                }
                if (parameter instanceof ScreenOrientationParameter) {
                    updateHintText();
                } else if (parameter instanceof TipsParameter) {
                    updateHintText();
                }
            }
        });
    }

    private void hideHint() {
        if (mHintTextView != null) {
            mHintTextView.setVisibility(View.GONE);
        }
        TipsParameter tipsParameter = mCameraContext.getCurrentParameter(TipsParameter.class);
        if (tipsParameter != null) {
            tipsParameter.hideOnScreenHint(R.string.front_panorama_hint);
        }
    }

    private void updateHintText() {
        TipsParameter tipsParameter = mCameraContext.getCurrentParameter(TipsParameter.class);
        // The hint stays hidden when there is no tips parameter or its value is Boolean true. A
        // null value counts as not hidden.
        if (tipsParameter == null || (tipsParameter != null && tipsParameter.get() != null && (Boolean) tipsParameter.get())) {
            mHintTextView.setVisibility(View.GONE);
            return;
        }
        // In portrait, help text 1 is the default and is replaced by a non-zero hint id, which
        // also sets the content description. Landscape shows the on-screen tips hint instead.
        if (mCameraContext.getParameter(ScreenOrientationParameter.class).isScreenPortrait()) {
            mHintTextView.setText(R.string.front_panorama_help_text_1);
            FrontPanoramaParameter panoramaParameter = mCameraContext.getParameter(FrontPanoramaParameter.class);
            if (panoramaParameter.getHintID() != 0) {
                mHintTextView.setText(panoramaParameter.getHintID());
                mHintTextView.setContentDescription(getResources().getString(panoramaParameter.getHintID()));
            }
            mHintTextView.setVisibility(View.VISIBLE);
            tipsParameter.hideOnScreenHint(R.string.front_panorama_hint);
        } else {
            mHintTextView.setVisibility(View.GONE);
            tipsParameter.showOnScreenHint(R.string.front_panorama_hint);
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        // Only the panorama preview state stops the arrow animation and hides the direction
        // layout; other states are ignored.
        if (state instanceof PanoramaPreviewState) {
            if (mAnimationProcessor != null) {
                mAnimationProcessor.hideAnimation();
            }
            mDirecLinearLayout.setVisibility(View.INVISIBLE);
        }
    }
}
