/*
 * Lays out and draws the guide bar for back panorama capture. It places the bar, its arrow and
 * line views, and the hint text according to screen orientation and shot direction, and it tells
 * the small-preview parameter where to draw. All shared state passes through CameraContext
 * parameters: it reads orientation, direction, preview layout size, picture size and tips, and it
 * writes a rendered bar bitmap into BackPanoramaParameter and a placement into
 * SmallPreviewShowParameter. onShow registers for screen-nail changes and lays everything out, and
 * onParameterChanged posts each change to the view's thread and routes it. The capture state
 * recorded by onCaptureStateChanged decides whether the preview-state drawing and the start
 * animation run.
 */
package com.huawei.camera.ui.component.panorama.backPanorama;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.panorama.back.BackPanoramaMode;
import com.huawei.camera.model.capture.panorama.back.BackPanoramaPreviewState;
import com.huawei.camera.model.capture.panorama.back.BackPanoramaSavingState;
import com.huawei.camera.model.parameter.BackPanoramaParameter;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.SmallPreviewShowParameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.PanoramaDirectionParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.ui.component.SmallPreviewInfo;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera.ui.element.UiElement;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.ConstantValue;
import com.huawei.camera.util.UIUtil;

/**
 * Driven from outside through the UiElement callbacks (onShow, onHide, onCaptureStateChanged) and
 * through parameter change notifications. It holds no layout values of its own between calls: each
 * pass re-reads the needed parameters from mCameraContext.
 */
public class BackPanoramaGuideBar extends RelativeLayout implements
        ParameterChangedListener, UiElement {
    private CameraContext mCameraContext;
    private CameraActivity mActivity;
    private ImageView mGuideBarImage;
    /**
     * Mirrors window focus from onWindowFocusChanged. onParameterChanged uses it to decide whether
     * a null guide bar bitmap is applied as is or replaced by a fresh line-and-arrow drawing.
     */
    private boolean mIsAcitive;
    private UiDisplayEventParameter mUiDisplayEventParameter;
    /**
     * Null until the first onCaptureStateChanged. drawLineAndArrowInPreviewState treats null like
     * a preview state, and showStartAnimation skips the animation while this is a
     * BackPanoramaPreviewState.
     */
    private CaptureState mCaptureState;
    /**
     * Set together with mAnimationLinearLayout by chooseArrowAndLineaLayout. hideAnimation resets
     * it to null after the animation ends, so each use re-selects it first.
     */
    private ImageView mAnimationArrow;
    /**
     * These four values are fractions of the arrow's own size (RELATIVE_TO_SELF), set per
     * orientation and direction in showStartAnimation just before the TranslateAnimation is built.
     */
    private float mAnimationStartX;
    private float mAnimationEndX;
    private float mAnimationStartY;
    private float mAnimationEndY;
    private LinearLayout mAnimationLinearLayout;
    private ScreenOrientationParameter mScreenOrientation;

    /**
     * The context must be a CameraActivity, because both the activity reference and the camera
     * context come from that cast; any other context fails with a ClassCastException. Only the
     * orientation and display-event parameters are cached. All other parameters are fetched on
     * each use.
     */
    public BackPanoramaGuideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (CameraActivity) context;
        mCameraContext = ((CameraActivity) context).getCameraContext();
        mScreenOrientation = mCameraContext.getParameter(ScreenOrientationParameter.class);
        mUiDisplayEventParameter = mCameraContext
                .getParameter(UiDisplayEventParameter.class);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mGuideBarImage is dereferenced without a null check in onParameterChanged and
        // onCaptureStateChanged, so those callbacks rely on inflation having completed and the
        // layout containing top_bar_image.
        mGuideBarImage = (ImageView) findViewById(R.id.top_bar_image);
    }

    @Override
    public void onShow() {
        // Listens to screen-nail changes only while shown; onHide removes the same listener, so
        // show and hide calls are expected to come in pairs.
        mCameraContext.getParameter(CameraScreenNailParameter.class)
                .addParameterChangedListener(this);
        // The first layout pass is skipped while the display event value is 1. In that case the
        // value 2, handled in onParameterChanged, triggers the pass later.
        if (mUiDisplayEventParameter.get() != 1) {
            updateUIInPreviewState();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean isActive) {
        // The flag is stored before the superclass handles the focus change, so a posted parameter
        // update sees the new focus state.
        mIsAcitive = isActive;
        super.onWindowFocusChanged(isActive);
    }

    @Override
    public void onHide() {
        mCameraContext.getParameter(CameraScreenNailParameter.class)
                .removeParameterChangedListener(this);
        // Hiding clears the hint and sends an empty small-preview placement, so nothing from this
        // bar stays on screen while the bar is hidden.
        hideHint();
        hideSmallPreview();
    }

    /**
     * Order matters. adjustLayout sets the bar's LayoutParams first, because
     * chooseArrowAndLineaLayout, reached from drawLineAndArrowInPreviewState when ZSL is off,
     * sizes the guide line as one fifth of those params. The small preview is then placed to match
     * the new bar position.
     */
    private void updateUIInPreviewState() {
        adjustLayout();
        drawLineAndArrowInPreviewState();
        updateSmallPreview();
    }

    private void hideSmallPreview() {
       // Sends a zero-sized placement whose final flag is false, where updateSmallPreview passes
       // BackPanoramaParameter's need-show flag in that position.
       mCameraContext.getParameter(SmallPreviewShowParameter.class).setPreviewInfo(
                new SmallPreviewInfo(0, 0, 0, 0, 0.5f, 0.5f, 0, 0, 1, false));
    }

    /**
     * Computes where the small preview sits inside the guide bar, mirroring the bar geometry that
     * adjustLayout applies. The result is pushed to SmallPreviewShowParameter, and the need-show
     * flag from BackPanoramaParameter is passed through unchanged.
     */
    private void updateSmallPreview() {
        SmallPreviewShowParameter smallPreviewParameter = mCameraContext
                .getParameter(SmallPreviewShowParameter.class);
        BackPanoramaParameter backPanoramaParameter = mCameraContext
                .getParameter(BackPanoramaParameter.class);

        CameraScreenNailParameter screenNailParameter = mCameraContext
                .getParameter(CameraScreenNailParameter.class);
        int previewLayoutHeight = screenNailParameter.getPreviewLayoutHeight();
        int previewLayoutWidth = screenNailParameter.getPreviewLayoutWidth();

        // The smaller of the display height and the preview layout height is the span the bar is
        // centred in. For example, a display of 2160 and a layout of 1920 give 1920, so the centre
        // line is at 960.
        int topOfUncoveredPreviewArea = Math.min(ActivityUtil
                .getDefaultDisplaySize((Activity) getContext()).mHeight,
                screenNailParameter.getPreviewLayoutHeight());

        boolean isHorizontal = mCameraContext.getParameter(PanoramaDirectionParameter.class)
                .isHorizontalShot();
        int guideBarShortSide;
        int guideBarLongSide;
        // Portrait with a horizontal shot, or landscape with a vertical shot, uses the portrait
        // dimension pair. The other two combinations use the landscape pair, exactly as
        // adjustLayout chooses them.
        if (isHorizontal == mScreenOrientation.isScreenPortrait()) {
            guideBarShortSide = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_portrait_heigth);
            guideBarLongSide = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_portrait_width);
        } else {
            guideBarShortSide = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_landscape_width);
            guideBarLongSide = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_landscape_height);
        }

        SmallPreviewInfo smallPreviewInfo;

        if (mScreenOrientation.isScreenPortrait()) {
            if (isHorizontal) {
                // x is 0 and y is centre minus half the short side, which equals the bar's top
                // margin in adjustLayout's first branch. Example: a span of 1920 and a short side
                // of 150 give y = 960 - 75 = 885, lowered further by PREVIEW_MARGIN_TOP for 4:3.
                // The width scales the short side by the layout's width/height ratio and then by
                // 100/90: 150*1440/1080 = 200, then 222.
                smallPreviewInfo = new SmallPreviewInfo(0,
                        mActivity.isPreview4_3() ? ((int) (topOfUncoveredPreviewArea
                                / 2F - guideBarShortSide / 2F - ConstantValue.PREVIEW_MARGIN_TOP))
                                : ((int) (topOfUncoveredPreviewArea / 2F - guideBarShortSide / 2F)),
                        (int) ((float) (guideBarShortSide * previewLayoutWidth) / previewLayoutHeight
                                * 100F / 90F),
                        guideBarShortSide - 2, 0.5F, 0.5F, 1, 0.9F, 1,
                        backPanoramaParameter.getNeedShowSmallPreview());
            } else {
                // The height is the short side times the layout's height/width ratio, times
                // 100/90. For example, 150*1080/1440 = 112.5, which becomes 125 after the 100/90
                // scaling. The int cast then truncates it.
                int smallPreviewHeight = (int) ((float) (previewLayoutHeight * guideBarShortSide)
                        / previewLayoutWidth * 100F / 90F);
                // x equals the bar's left margin in adjustLayout (arrow_short). y places the
                // preview's bottom edge at centre plus half the long side, which is the bar's
                // bottom edge when no 4:3 or tablet offset applies, so the preview sits in the
                // bar's lower end.
                smallPreviewInfo = new SmallPreviewInfo(
                        AppUtil.getDimensionPixelSize(R.dimen.back_panoramma_arrow_short),
                        (int) (guideBarLongSide / 2F + topOfUncoveredPreviewArea / 2F
                                - smallPreviewHeight),
                        guideBarShortSide,
                        smallPreviewHeight, 0.5F, 0.5F, 0.9F, 1, 1,
                        backPanoramaParameter.getNeedShowSmallPreview());
            }
        } else {
            if (isHorizontal) {
                int smallPreviewHeight = (int) ((float) (previewLayoutHeight * guideBarShortSide)
                        / previewLayoutWidth * 100F / 90F);
                // Here y is centre minus half the long side, the same top edge adjustLayout gives
                // the bar in this orientation, so the preview sits at the bar's top end. x again
                // matches the arrow_short left margin.
                smallPreviewInfo = new SmallPreviewInfo(
                        AppUtil.getDimensionPixelSize(R.dimen.back_panoramma_arrow_short),
                        (int) (topOfUncoveredPreviewArea / 2F - guideBarLongSide / 2F),
                        guideBarShortSide,
                        smallPreviewHeight, 0.5F, 0.5F, 0.9F, 1, 1,
                        backPanoramaParameter.getNeedShowSmallPreview());
            } else {
                // Landscape with a vertical shot uses the same formula as portrait with a
                // horizontal shot, because adjustLayout lays the bar out identically for both.
                smallPreviewInfo = new SmallPreviewInfo(0,
                        mActivity.isPreview4_3() ? ((int) (topOfUncoveredPreviewArea
                                / 2F - guideBarShortSide / 2F - ConstantValue.PREVIEW_MARGIN_TOP))
                                : ((int) (topOfUncoveredPreviewArea / 2F - guideBarShortSide / 2F)),
                        (int) ((float) (guideBarShortSide * previewLayoutWidth) / previewLayoutHeight
                                * 100F / 90F),
                        guideBarShortSide - 2, 0.5F, 0.5F, 1, 0.9F, 1,
                        backPanoramaParameter.getNeedShowSmallPreview());
            }
        }
        smallPreviewParameter.setPreviewInfo(smallPreviewInfo);
    }

    @Override
    public void onParameterChanged(final Parameter parameter, boolean shouldPerformImmediately) {
        // The change is handled on the view's message queue through post, so view updates happen
        // on the UI thread whatever thread raised the notification. The parameter is captured as
        // final for use inside the Runnable.
        post(new Runnable() {
            @Override
            public void run() {
                CaptureModeParameter mCaptureModeParameter = mCameraContext
                        .getParameter(CaptureModeParameter.class);
                // Every notification is ignored unless the current capture mode string equals
                // BackPanoramaMode's class name, ignoring case. This includes when
                // CaptureModeParameter is missing.
                if (mCaptureModeParameter == null
                        || !BackPanoramaMode.class.getName().equalsIgnoreCase(
                                mCaptureModeParameter.get())) {
                    return;
                }
                if (parameter instanceof BackPanoramaParameter) {
                    Bitmap guideBarBitmap = ((BackPanoramaParameter) parameter)
                            .getGuideBarImage();
                    // A non-null bitmap, or a focused window, is applied directly, but only when
                    // the small preview is not needed or ZSL is on. Otherwise the method returns
                    // before updateHint. A null bitmap without focus clears the image and redraws
                    // the preview-state line and arrow.
                    if (guideBarBitmap != null || mIsAcitive) {
                        if (!((BackPanoramaParameter) parameter).getNeedShowSmallPreview()
                                || CameraUtil.isZslON(mCameraContext)) {
                            mGuideBarImage.setImageBitmap(guideBarBitmap);
                        } else {
                            return;
                        }
                    } else {
                        mGuideBarImage.setImageBitmap(null);
                        // With ZSL on, this call renders a new bitmap and stores it back into
                        // BackPanoramaParameter through setParameter.
                        drawLineAndArrowInPreviewState();
                    }

                    updateHint();
                } else if (parameter instanceof ScreenOrientationParameter
                        || parameter instanceof PanoramaDirectionParameter
                        || parameter instanceof CameraScreenNailParameter) {
                    // Orientation, direction and screen-nail size changes all alter the bar
                    // geometry, so the full layout pass runs, followed by the hint. Both are
                    // skipped while the display event value is 1.
                    if (mUiDisplayEventParameter.get() != 1) {
                        updateUIInPreviewState();
                        updateHint();
                    }
                } else if (parameter instanceof TipsParameter) {
                    // The tips value is unboxed directly as a Boolean. True hides the guide hint,
                    // and false re-evaluates it through updateHint.
                    if (((Boolean) parameter.get())) {
                        hideHint();
                    } else {
                        updateHint();
                    }
                } else if (parameter instanceof UiDisplayEventParameter) {
                    if (mUiDisplayEventParameter.get() == 2) {
                        updateUIInPreviewState();
                    }
                }
            }
        });

    }

    /**
     * Decides the hint's visibility in priority order: active tips hide it, orientation values 90
     * or 180 hide it, and otherwise the hint is repositioned and filled from
     * BackPanoramaParameter's hint id.
     */
    private void updateHint() {
        TipsParameter tipsParameter = mCameraContext.getParameter(TipsParameter.class);
        TextView guideBarHint = (TextView) findViewById(R.id.top_bar_hint);
        int defaultSatus = mCameraContext.getParameter(
                  ScreenOrientationParameter.class).get();
        // Unlike the TipsParameter branch in onParameterChanged, this check tolerates a missing
        // parameter or a null value and then falls through to the orientation test.
        if (tipsParameter != null
                && tipsParameter.get() != null && ((Boolean) tipsParameter.get())) {
            guideBarHint.setVisibility(View.GONE);
        }else if (defaultSatus == 180 || defaultSatus == 90) {
            guideBarHint.setVisibility(View.GONE);
        } else {
            updateHintLayout();
            BackPanoramaParameter backPanoramaParameter = mCameraContext
                    .getParameter(BackPanoramaParameter.class);
            int hintId = backPanoramaParameter.getHintID();
            // A hint id of -1 means no text. INVISIBLE is used instead of GONE here, so the hint
            // keeps its space in the layout.
            if (hintId == -1) {
                guideBarHint.setVisibility(View.INVISIBLE);
            } else {
                guideBarHint.setVisibility(View.VISIBLE);
                guideBarHint.setText(hintId);
                guideBarHint.setContentDescription(getResources().getString(hintId));
            }
        }
    }

    /**
     * Positions the rotate layout that holds the hint, and its inner linear layout, for the
     * current orientation and shot direction. Nothing changes when the rotate layout has no
     * LayoutParams yet.
     */
    private void updateHintLayout() {
        LinearLayout guideBarHintLinearLayout = (LinearLayout) findViewById(R.id.top_bar_hint_linearlayout);
        LinearLayout.LayoutParams linearlayoutParams = (LinearLayout.LayoutParams) guideBarHintLinearLayout
                .getLayoutParams();
        RotateLayout topBarRotateLayout = (RotateLayout) findViewById(R.id.rotate_topbar_hint);
        LayoutParams layoutParams = (LayoutParams) topBarRotateLayout.getLayoutParams();
        ScreenOrientationParameter screenOrientationParameter = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        PanoramaDirectionParameter panoramaDirectionParameter = mCameraContext
                .getParameter(PanoramaDirectionParameter.class);
        CameraScreenNailParameter screenNailParameter = mCameraContext
                .getParameter(CameraScreenNailParameter.class);

        if (layoutParams != null) {
            int startMargin = AppUtil
                    .getDimensionPixelSize(R.dimen.panorama_arrow_preview_margin_start);
            int topMargin = AppUtil
                    .getDimensionPixelSize(R.dimen.panorama_arrow_preview_margin_top);
            linearlayoutParams.width = AppUtil
                    .getDimensionPixelSize(R.dimen.panorama_topbar_size);
            // Alignment rules from the previous orientation are cleared first, because addRule
            // only adds rules. Without this step, for example, ALIGN_PARENT_LEFT and
            // ALIGN_PARENT_RIGHT could both stay set.
            deleteRule(layoutParams);
            if (screenOrientationParameter.isScreenPortrait()) {
                // In portrait the hint is never rotated. Only its margins and width depend on the
                // shot direction.
                topBarRotateLayout.setOrientation(0, false);
                if (panoramaDirectionParameter.isHorizontalShot()) {
                    // Centres a top bar of fixed width horizontally. For example, a layout width
                    // of 1080 and a topbar size of 600 give (1080-600)/2 = 240, shifted right by
                    // the pad margin on 16:9 tablets.
                    int leftMarin = (int) ((screenNailParameter.getPreviewLayoutWidth() - AppUtil
                            .getDimensionPixelSize(R.dimen.panorama_topbar_size)) / 2.0);
                    if (AppUtil.isTabletProduct() && mActivity.isPreviewAspect_16_9_ForPad()) {
                        leftMarin += AppUtil.getMarginValueForPad();
                    }
                    layoutParams.width = AppUtil
                            .getDimensionPixelSize(R.dimen.panorama_topbar_size);
                    layoutParams.setMargins(leftMarin, topMargin, 0, 0);
                } else {
                    int leftMargin = AppUtil
                            .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_landscape_width)
                            + AppUtil
                                    .getDimensionPixelSize(R.dimen.back_panoramma_arrow_short);
                    int rightMargin = AppUtil
                            .getDimensionPixelSize(R.dimen.back_panoramma_arrow_short);
                    // On tablets the hint keeps the topbar size but is capped to the width left
                    // between the margins. On other devices it fills that width exactly. Example:
                    // width 1080, landscape width 200, arrow_short 40 gives 1080 - 240 - 40 = 800.
                    if (AppUtil.isTabletProduct()) {
                        if (mActivity.isPreviewAspect_16_9_ForPad()) {
                            leftMargin += AppUtil.getMarginValueForPad();
                        }
                        int maxWidth = screenNailParameter.getPreviewLayoutWidth()
                                - leftMargin - rightMargin;
                        layoutParams.width = AppUtil
                                .getDimensionPixelSize(R.dimen.panorama_topbar_size);
                        if (layoutParams.width > maxWidth) {
                            layoutParams.width = maxWidth;
                        }
                    } else {
                        layoutParams.width = screenNailParameter.getPreviewLayoutWidth()
                                - leftMargin - rightMargin;
                    }
                    layoutParams.setMargins(leftMargin, topMargin, rightMargin, 0);
                    // The inner linear layout takes the same width as the rotate layout, so the
                    // text can wrap within it.
                    linearlayoutParams.width = layoutParams.width;
                }
                linearlayoutParams.setMargins(0, 0, 0, 0);
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                // In landscape with a horizontal shot, the hint is rotated to the orientation
                // value and given a fixed height, aligned to the top right. It is centred
                // vertically by the margin computed next.
                if (panoramaDirectionParameter.isHorizontalShot()) {
                    topBarRotateLayout.setOrientation(
                            screenOrientationParameter.get(), false);
                    // Centres the fixed topbar size vertically. For example, (1920-600)/2 = 660. A
                    // 4:3 preview adds PREVIEW_MARGIN_TOP, while a 16:9 tablet instead sets the
                    // pad margin on the right.
                    int topMar = (int) ((screenNailParameter.getPreviewLayoutHeight() - AppUtil
                            .getDimensionPixelSize(R.dimen.panorama_topbar_size)) / 2.0);
                    if (AppUtil.isTabletProduct() && mActivity.isPreviewAspect_16_9_ForPad()) {
                        layoutParams.setMargins(startMargin, topMar,
                                AppUtil.getMarginValueForPad(), 0);
                    } else {
                        if (mActivity.isPreview4_3()) {
                            layoutParams.setMargins(startMargin,
                                    topMar + ConstantValue.PREVIEW_MARGIN_TOP, 0, 0);
                        } else {
                            layoutParams.setMargins(startMargin, topMar, 0, 0);
                        }
                    }
                    // After rotation, the inner layout's top margin of startMargin keeps the text
                    // off the edge, using the same start margin as the outer layout.
                    linearlayoutParams.setMargins(0, startMargin, 0, 0);
                    layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = AppUtil
                            .getDimensionPixelSize(R.dimen.panorama_topbar_size);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    topBarRotateLayout.setOrientation(0, false);
                    int startLeft = (int) ((screenNailParameter.getPreviewLayoutWidth() - AppUtil
                            .getDimensionPixelSize(R.dimen.panorama_topbar_size)) / 2.0);
                    if (AppUtil.isTabletProduct() && mActivity.isPreviewAspect_16_9_ForPad()) {
                        startLeft += AppUtil.getMarginValueForPad();
                    }
                    // The same centring value is used for both the left and the right margin,
                    // which keeps a fixed-width hint centred between them.
                    layoutParams.setMargins(startLeft, topMargin, startLeft, 0);
                    linearlayoutParams.setMargins(0, 0, 0, 0);
                    layoutParams.width = AppUtil
                            .getDimensionPixelSize(R.dimen.panorama_topbar_size);
                    layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            }
            // update layout
            guideBarHintLinearLayout.setLayoutParams(linearlayoutParams);
            // Each layout is given its modified params and asked for a new layout pass, so margin
            // and rule changes take effect on the next frame.
            guideBarHintLinearLayout.requestLayout();
            topBarRotateLayout.setLayoutParams(layoutParams);
            topBarRotateLayout.requestLayout();
        }
    }

    private void hideHint() {
        TextView guideBarHint = (TextView) findViewById(R.id.top_bar_hint);
        // Only the text view is hidden. The rotate layout and its margins stay as they were until
        // updateHintLayout runs again.
        guideBarHint.setVisibility(View.GONE);
    }

    /**
     * Sizes and positions the bar container (back_panorama_guildbar) and centres it within the
     * span bounded by the display height and the preview layout height. Its final width and height
     * are read again by chooseArrowAndLineaLayout to size the guide line.
     */
    private void adjustLayout() {
        int gapWidth = 0;
        int gapHeightAr = 0;
        PanoramaDirectionParameter panoramaDirectionParameter = mCameraContext
                .getParameter(PanoramaDirectionParameter.class);
        boolean isHorizontalShot = panoramaDirectionParameter.isHorizontalShot();
        boolean isScreenPortrait = mScreenOrientation.isScreenPortrait();

        // The names reflect the portrait case only. In the other branch, gapWidth holds the
        // landscape height and gapHeightAr holds the landscape width, and the else branch below
        // assigns them crosswise to width and height.
        if (isScreenPortrait == isHorizontalShot) {
            gapWidth = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_portrait_width);
            gapHeightAr = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_portrait_heigth);
            if (AppUtil.isTabletProduct() && mActivity.isPreviewAspect_16_9_ForPad()) {
                // On 16:9 tablets the bar loses the pad margin on both sides, and the left margin
                // below adds back one pad margin. For example, 1000 and 40 give a 920-wide bar
                // starting at 40, which leaves a 40 gap on each side.
                gapWidth -= AppUtil.getMarginValueForPad() * 2;
            }
        } else {
            gapWidth = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_landscape_height);
            gapHeightAr = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_landscape_width);
        }

        int topOfUncoveredPreviewArea = Math.min(ActivityUtil
                .getDefaultDisplaySize((Activity) getContext()).mHeight,
                mCameraContext.getParameter(CameraScreenNailParameter.class)
                        .getPreviewLayoutHeight());

        RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.back_panorama_guildbar);
        RelativeLayout.LayoutParams barLayoutLayoutParams = (RelativeLayout.LayoutParams) barLayout
                .getLayoutParams();
        // Nothing is laid out when the container has no LayoutParams. Otherwise the rules are
        // cleared first so that switching orientation does not leave conflicting alignments.
        if (barLayoutLayoutParams != null) {
            deleteRule(barLayoutLayoutParams);
            // This branch covers the same two combinations as the isScreenPortrait ==
            // isHorizontalShot test above. The bar is centred vertically: for example, a span of
            // 1920 and a bar height of 150 give a top margin of 885.
            if (isScreenPortrait && isHorizontalShot || !isScreenPortrait && !isHorizontalShot) {
                barLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                if (AppUtil.isTabletProduct() && mActivity.isPreviewAspect_16_9_ForPad()) {
                    barLayoutLayoutParams
                            .setMargins(
                                    AppUtil.getMarginValueForPad(),
                                    (int) (topOfUncoveredPreviewArea / 2.0 - gapHeightAr / 2.0),
                                    0, 0);
                } else {
                    barLayoutLayoutParams.setMargins(0, (int) (topOfUncoveredPreviewArea / 2.0
                            - gapHeightAr / 2.0), 0, 0);
                }
                barLayoutLayoutParams.width = gapWidth;
                barLayoutLayoutParams.height = gapHeightAr;
            } else {
                // In the upright-bar case the bar is inset from the left by arrow_short. The 4:3
                // preview adds PREVIEW_MARGIN_TOP to the centred top margin, which here uses
                // gapWidth, the bar's actual height.
                int gapHeight = AppUtil
                        .getDimensionPixelSize(R.dimen.back_panoramma_arrow_short);
                if (AppUtil.isTabletProduct() && mActivity.isPreviewAspect_16_9_ForPad()) {
                    barLayoutLayoutParams
                            .setMargins(
                                    gapHeight + AppUtil.getMarginValueForPad(),
                                    mActivity.isPreview4_3() ? ((int) (topOfUncoveredPreviewArea / 2.0 - gapWidth / 2.0
                                            + ConstantValue.PREVIEW_MARGIN_TOP))
                                            : ((int) (topOfUncoveredPreviewArea / 2.0 - gapWidth / 2.0)),
                                    0, 0);
                } else {
                    barLayoutLayoutParams
                            .setMargins(
                                    gapHeight,
                                    mActivity.isPreview4_3() ? ((int) (topOfUncoveredPreviewArea / 2.0 - gapWidth / 2.0
                                            + ConstantValue.PREVIEW_MARGIN_TOP))
                                            : ((int) (topOfUncoveredPreviewArea / 2.0 - gapWidth / 2.0)),
                                    0, 0);
                }
                barLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                barLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Width and height are swapped relative to the first branch, so the bar is the
                // landscape width wide and the landscape height tall.
                barLayoutLayoutParams.width = gapHeightAr;
                barLayoutLayoutParams.height = gapWidth;
            }
            barLayout.setLayoutParams(barLayoutLayoutParams);
            barLayout.requestLayout();
        }
    }

    /**
     * removeRule exists only from API level 17, which the annotation declares. The method clears
     * the eight parent-alignment and centring rules that this class adds or may inherit, and both
     * adjustLayout and updateHintLayout reuse it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void deleteRule(RelativeLayout.LayoutParams barLayoutLayoutParams) {
        barLayoutLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        barLayoutLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        barLayoutLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        barLayoutLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        barLayoutLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        barLayoutLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        barLayoutLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        barLayoutLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    @Override
    public void onCaptureStateChanged(CaptureState to) {
        // The state is stored before any branch runs, so later calls to showStartAnimation and
        // drawLineAndArrowInPreviewState see it even when only the hint changes.
        mCaptureState = to;
        if (to instanceof BackPanoramaSavingState) {
            hideHint();
        } else if (to instanceof BackPanoramaPreviewState) {
            // On entering the preview state the old bar image is cleared. A redraw happens later
            // through the parameter path or a layout pass.
            mGuideBarImage.setImageBitmap(null);
        } else {
            updateHint();
        }
    }

    /**
     * Only the arrow is hidden. The line layout keeps its visibility, and the null reset forces
     * the next animation or preview draw to choose the arrow again.
     */
    public void hideAnimation() {
        if (mAnimationArrow != null) {
            mAnimationArrow.clearAnimation();
            mAnimationArrow.setVisibility(View.INVISIBLE);
            mAnimationArrow = null;
        }
    }

    /**
     * Selects the arrow and line for the current orientation and direction, then slides the arrow
     * along the bar. The selection runs even when the preview-state check returns early, so the
     * other arrows are hidden in either case.
     */
    public void showStartAnimation() {
        chooseArrowAndLineaLayout();
        boolean isHorizontalShot = mCameraContext.getParameter(PanoramaDirectionParameter.class)
                .isHorizontalShot();
        boolean isScreenPortrait = mScreenOrientation.isScreenPortrait();

        if (mCaptureState instanceof BackPanoramaPreviewState) {
            return;
        }

        // Fractions of the arrow's own size. The first two combinations move from half a width
        // left to half a width right. Landscape with a horizontal shot moves down, and portrait
        // with a vertical shot moves up, from +0.5 to -0.5 of its height.
        if (isScreenPortrait && isHorizontalShot || !isScreenPortrait && !isHorizontalShot) {
            mAnimationStartX = 0 - 1F / 2F;
            mAnimationEndX = 1F / 2F;
            mAnimationStartY = 0;
            mAnimationEndY = 0;
        } else if (!isScreenPortrait && isHorizontalShot) {
            mAnimationStartX = 0;
            mAnimationEndX = 0;
            mAnimationStartY = 0 - 1F / 2F;
            mAnimationEndY = 1F / 2F;
        } else {
            mAnimationStartX = 0;
            mAnimationEndX = 0;
            mAnimationStartY = 1F / 2F;
            mAnimationEndY = 0 - 1F / 2F;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, mAnimationStartX, Animation.RELATIVE_TO_SELF, mAnimationEndX,
                Animation.RELATIVE_TO_SELF, mAnimationStartY, Animation.RELATIVE_TO_SELF, mAnimationEndY);
        // One pass lasts 600 ms and is repeated twice, so the arrow crosses three times, about
        // 1800 ms in total. After that mAnimationListener hides it.
        translateAnimation.setDuration(600L);
        translateAnimation.setRepeatCount(2);
        translateAnimation.setAnimationListener(mAnimationListener);

        // The null check comes after the animation is built. It guards against missing views,
        // since chooseArrowAndLineaLayout assigns both fields from findViewById results.
        if (mAnimationArrow == null || mAnimationLinearLayout == null) {
            return;
        }
        mAnimationArrow.setVisibility(VISIBLE);
        mAnimationLinearLayout.setVisibility(VISIBLE);
        mAnimationArrow.startAnimation(translateAnimation);
    }

    /**
     * Hides all five candidate views, then picks one line layout and one arrow for the current
     * combination and sizes the line to one fifth of the bar. It never makes the chosen views
     * visible; the callers do that.
     */
    void chooseArrowAndLineaLayout() {
        LinearLayout portraitHorLineLinearlayout = (LinearLayout) findViewById(R.id.back_panorama_guildbar_portrait_horizontal_linearlayout);
        LinearLayout portraitVerLineLinearlayout = (LinearLayout) findViewById(R.id.back_panorama_guildbar_portrait_vertical_linearlayout);
        ImageView portraitHorArrow = (ImageView) findViewById(R.id.back_panorama_guildbar_portrait_horizontal_arrow);
        ImageView portraitVerArrow = (ImageView) findViewById(R.id.back_panorama_guildbar_portrait_vertical_arrow);
        ImageView landscapeArrow = (ImageView) findViewById(R.id.back_panorama_guildbar_landscape_arrow);

        boolean isHorizontalShot = mCameraContext.getParameter(PanoramaDirectionParameter.class)
                .isHorizontalShot();
        boolean isScreenPortrait = mScreenOrientation.isScreenPortrait();

        portraitHorLineLinearlayout.setVisibility(GONE);
        portraitVerLineLinearlayout.setVisibility(GONE);
        portraitHorArrow.setVisibility(GONE);
        portraitVerArrow.setVisibility(GONE);
        landscapeArrow.setVisibility(GONE);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.back_panorama_guildbar);
        LayoutParams relativeParams = (LayoutParams) relativeLayout.getLayoutParams();
        if (isHorizontalShot && isScreenPortrait) {
            mAnimationLinearLayout = portraitHorLineLinearlayout;
            mAnimationArrow = portraitHorArrow;
            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) mAnimationLinearLayout
                    .getLayoutParams();
            // The line length comes from the bar size set in adjustLayout. For example, a bar
            // width of 1000 gives a line of 200 pixels, and the int cast truncates fractions.
            lineParams.width = (int) (relativeParams.width / 5F);
            mAnimationLinearLayout.setLayoutParams(lineParams);
        } else if (!isHorizontalShot && isScreenPortrait) {
            mAnimationLinearLayout = portraitVerLineLinearlayout;
            mAnimationArrow = portraitVerArrow;
            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) mAnimationLinearLayout
                    .getLayoutParams();
            lineParams.height = (int) (relativeParams.height / 5F);
            mAnimationLinearLayout.setLayoutParams(lineParams);
        } else if (isHorizontalShot && !isScreenPortrait) {
            // Landscape with a horizontal shot reuses the portrait vertical line but pairs it with
            // the landscape arrow. Landscape with a vertical shot, below, reuses the portrait
            // horizontal pair unchanged.
            mAnimationLinearLayout = portraitVerLineLinearlayout;
            mAnimationArrow = landscapeArrow;
            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) mAnimationLinearLayout
                    .getLayoutParams();
            lineParams.height = (int) (relativeParams.height / 5F);
            mAnimationLinearLayout.setLayoutParams(lineParams);
        } else {
            mAnimationLinearLayout = portraitHorLineLinearlayout;
            mAnimationArrow = portraitHorArrow;
            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) mAnimationLinearLayout
                    .getLayoutParams();
            lineParams.width = (int) (relativeParams.width / 5F);
            mAnimationLinearLayout.setLayoutParams(lineParams);
        }
    }

    /**
     * The non-ZSL preview path shows the selected line and arrow views directly, instead of
     * rendering them into a bitmap.
     */
    void showArrowInPreviewStateInNoneZlsMode() {
        chooseArrowAndLineaLayout();
        if (mAnimationLinearLayout != null && mAnimationArrow != null) {
            mAnimationLinearLayout.setVisibility(VISIBLE);
            mAnimationArrow.setVisibility(VISIBLE);
        }
    }

    /**
     * In the preview state, either shows the arrow views (ZSL off) or renders the line and arrow
     * into a new bitmap the size of the guide bar and publishes it through BackPanoramaParameter
     * (ZSL on). It does nothing in other capture states.
     */
    void drawLineAndArrowInPreviewState() {
        if (mCaptureState != null && !(mCaptureState instanceof BackPanoramaPreviewState)) {
            return;
        }
        // Without ZSL no bitmap is built and BackPanoramaParameter is left unchanged.
        if (!CameraUtil.isZslON(mCameraContext)) {
            showArrowInPreviewStateInNoneZlsMode();
            return;
        }

        boolean isHorizontalShot = mCameraContext.getParameter(PanoramaDirectionParameter.class)
                .isHorizontalShot();
        boolean isScreenPortrait = mScreenOrientation.isScreenPortrait();
        Bitmap arrowBitmap = null;
        Bitmap portraitHorArrowBitmap = AppUtil
                .getBitMapByID(R.drawable.back_panoramma_arrow_vertical_up);
        Bitmap portraitVerArrowBitmap = AppUtil
                .getBitMapByID(R.drawable.back_panoramma_arrow_vertical_left);
        Bitmap landscapeArrowBitmap = AppUtil
                .getBitMapByID(R.drawable.back_panoramma_arrow_vertical_right);
        int guideBarWidth = 0;
        int guideBarHeigth = 0;
        // The bitmap size follows the same dimension choice and the same tablet width reduction as
        // adjustLayout, so the drawing matches the container it is shown in.
        if (isHorizontalShot == isScreenPortrait) {
            guideBarWidth = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_portrait_width);
            guideBarHeigth = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_portrait_heigth);
            if (AppUtil.isTabletProduct() && mActivity.isPreviewAspect_16_9_ForPad()) {
                guideBarWidth -= AppUtil.getMarginValueForPad() * 2;
            }
        } else {
            guideBarWidth = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_landscape_width);
            guideBarHeigth = AppUtil
                    .getDimensionPixelSize(R.dimen.back_panoramma_guide_bar_landscape_height);
        }
        // A fresh ARGB_8888 bitmap is created on every call. Its ownership passes to
        // BackPanoramaParameter through setGuideBarImage.
        Bitmap stateBitmap = Bitmap.createBitmap(guideBarWidth, guideBarHeigth,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stateBitmap);
        float top = 0;
        float left = 0;
        Point startPoint = new Point();
        Point stopPoint = new Point();
        PictureSizeParameter pictureParam = mCameraContext.getParameter(PictureSizeParameter.class);
        int width = pictureParam.getWidth();
        int height = pictureParam.getHeight();
        if (isHorizontalShot == true) {
            if (isScreenPortrait == true) {// horizontal shot, portrait screen
                arrowBitmap = portraitVerArrowBitmap;
                top = guideBarHeigth / 2F - arrowBitmap.getHeight() / 2;
                // The arrow is placed past the small-preview area, using the width formula
                // updateSmallPreview uses but with the picture size instead of the preview layout
                // size. For example, bar height 150 and a 4000 by 3000 picture give 150*3000/3600
                // = 125. The line then runs from x 125 to the bar's right edge at mid-height.
                left = (int) (guideBarHeigth * height / (width * 0.9F));
                startPoint.x = (int) (left);
                startPoint.y = (int) (guideBarHeigth / 2F);
                stopPoint.x = guideBarWidth;
                stopPoint.y = startPoint.y;
            } else {// horizontal shot, landscape screen
                arrowBitmap = landscapeArrowBitmap;
                left = guideBarWidth / 2F - arrowBitmap.getWidth() / 2;
                // The arrow sits at this vertical offset, where the line begins and runs down to
                // the bar's bottom. For example, a width of 150 and a 4000 by 3000 picture give
                // 150*4000/2700 ≈ 222.
                top = guideBarWidth * width / (height * 0.9F);
                startPoint.x = (int) (guideBarWidth / 2F);
                startPoint.y = (int) (top);
                stopPoint.x = startPoint.x;
                stopPoint.y = guideBarHeigth;
            }
        } else {
            if (isScreenPortrait == true) {// vertical shot, portrait screen
                arrowBitmap = portraitHorArrowBitmap;
                left = guideBarWidth / 2F - arrowBitmap.getWidth() / 2;
                // The line starts above the bottom region by the same ratio and runs up to y 0,
                // and the arrow is drawn just above that start point. The arrow's integer height
                // halving elsewhere truncates odd sizes by one pixel.
                top = guideBarHeigth - guideBarWidth * width / (height * 0.9F)
                        - portraitHorArrowBitmap.getHeight();
                startPoint.x = (int) (guideBarWidth / 2F);
                startPoint.y = (int) (guideBarHeigth - guideBarWidth * width / (height * 0.9F));
                stopPoint.x = startPoint.x;
                stopPoint.y = 0;
            } else {// vertical shot, landscape screen
                arrowBitmap = portraitVerArrowBitmap;
                top = guideBarHeigth / 2F - arrowBitmap.getHeight() / 2;
                left = guideBarHeigth * height / (width * 0.9F);
                startPoint.x = (int) (left);
                startPoint.y = (int) (guideBarHeigth / 2F);
                stopPoint.x = guideBarWidth;
                stopPoint.y = startPoint.y;
            }
        }

        // draw lines
        UIUtil.drawLinesInPanoramaMode(canvas, startPoint, stopPoint);
        // The arrow is drawn after the lines so that it stays on top of them at the line's
        // starting point.
        canvas.drawBitmap(arrowBitmap, left, top, null);

        // show image bar on the top
        BackPanoramaParameter backPanoramaParameter = mCameraContext
                .getParameter(BackPanoramaParameter.class);
        backPanoramaParameter.setGuideBarImage(stateBitmap);
        // Storing the bitmap and setting the parameter with true publishes the new bar image to
        // parameter listeners.
        mCameraContext.setParameter(backPanoramaParameter, true);
    }

    /**
     * Only the end callback acts. onAnimationEnd fires once after all repeats, and hideAnimation
     * then hides the arrow and clears the stored arrow reference.
     */
    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hideAnimation();
        }
    };
}
