/*
 * Shows a picture-in-picture overlay with two parts that take turns on screen: a container holding
 * a PipImageView, and a separate expand button. Tapping the container collapses it into the
 * button, and tapping the button expands it back. Each tap plays corner-pivoted scale-and-fade
 * animations and reports the change to the PipVisibilityOperation and the status callback.
 * updateRelativeLayout places the views and rebuilds those animations. It runs again whenever
 * updateLayout, an orientation event from the bus or onUiType changes its inputs. The view
 * registers on the bus while attached, and its setters forward to the inner image, so inflation
 * must have finished first.
 */
package com.huawei.camera2.function.pictureinpicture;

import com.huawei.camera.R;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.platform.service.PipService;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

import app.anim.AnimationInterpolator;

public class PictureInPictureView extends RelativeLayout implements View.OnClickListener, OnUiTypeChangedCallback {
    private static final String TAG = "PictureInPictureView";

    /**
     * Default gaps from the top and side edges, used by every branch of updateRelativeLayout
     * except non-fullscreen TAH_FULL and ALT_FOLD.
     */
    private static final int EDGE_MARGIN_TOP = AppUtil.dpToPixel(24);
    private static final int EDGE_MARGIN_START = AppUtil.dpToPixel(24);
    /**
     * Distance the expand button is pushed outward from the container on each axis.
     */
    private static final int ANIMATION_INSET = AppUtil.dpToPixel(6);
    /**
     * Used as the branch top offset in non-fullscreen TAH_FULL layouts.
     */
    private static final int OFFSET_WIDTH = AppUtil.dpToPixel(100);

    private static final AnimationInterpolator SCALE_INTERPOLATOR = new AnimationInterpolator();
    private static final Interpolator ALPHA_INTERPOLATOR = DevkitUiUtil.getInterpolator(2130772025);

    /**
     * Collapsed and expanded as a whole; its layout params carry the margins that place the
     * overlay.
     */
    private ViewGroup pipContainer;

    private RotateImageView expandButton;
    private PipImageView pipImage;

    /**
     * Size given to the inner image on every layout pass; set by updateLayout and zero until then.
     */
    private int pipWidth;
    private int pipHeight;
    /**
     * Extra top margin from updateLayout, added to the per-branch offset in layoutAtStart and
     * layoutAtEnd.
     */
    private int topOffset;
    /**
     * Subtracted from a dimension resource to get the side margin in non-fullscreen TAH_FULL
     * layouts.
     */
    private int reservedOffset;
    /**
     * Last orientation normalized into 0..359 by onOrientationChanged; starts at 0.
     */
    private int orientation;
    private boolean fullScreenLayout = false;

    /**
     * Null until onUiType runs, which sends updateRelativeLayout to its orientation-based branch.
     */
    private UiType uiType;

    private PipVisibilityOperation visibilityOperation;

    /**
     * Centre-pivoted 300 ms animations used by changeVisibility for the container; they are built
     * once and are not tied to a corner.
     */
    private AnimationSet containerShowDefaultAnim = createScaleFadeAnimation(true, 300, 0.5f, 0.5f);
    private AnimationSet containerHideDefaultAnim = createScaleFadeAnimation(false, 300, 0.5f, 0.5f);
    /**
     * Rebuilt with a corner pivot by every layout pass and null until the first one; used by
     * onClick and by changeVisibility when animateButton is set.
     */
    private AnimationSet containerShowAnim;
    private AnimationSet containerHideAnim;
    private AnimationSet buttonShowAnim;
    private AnimationSet buttonHideAnim;

    private PipService.PipStatusChangedCallback statusCallback;

    private Bus bus;

    public PictureInPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Shows or hides the overlay by animating either the button or the container. The button
     * animations exist only after a layout pass, so one must have run before animateButton is
     * true.
     */
    public static void changeVisibility(PictureInPictureView view, int visibility, boolean animateButton) {
        if (visibility == VISIBLE) {
            Log.debug(TAG, Log.Domain.GUI, "Changed visible");
            view.setVisibility(VISIBLE);
            View target;
            Animation animation;
            if (animateButton) {
                target = view.expandButton;
                animation = view.buttonShowAnim;
            } else {
                target = view.pipContainer;
                animation = view.containerShowDefaultAnim;
            }
            // The animation objects are shared, so a fresh listener is set on each run to point at
            // the current target; the show listener makes the target visible as the animation
            // starts.
            animation.setAnimationListener(new ViewShowAnimationListener(target));
            target.startAnimation(animation);
        } else {
            Log.debug(TAG, Log.Domain.GUI, "Changed invisible");
            View target;
            Animation animation;
            if (animateButton) {
                target = view.expandButton;
                animation = view.buttonHideAnim;
            } else {
                target = view.pipContainer;
                animation = view.containerHideDefaultAnim;
            }
            // The hide listener sets the target invisible only when the animation ends, so it
            // stays visible while fading; the outer view itself keeps its visibility.
            animation.setAnimationListener(new ViewHideAnimationListener(target));
            target.startAnimation(animation);
        }
    }

    /**
     * A recycled bitmap is ignored because drawing it would throw; null passes through and clears
     * the image.
     */
    public static void updatePipBitmap(PictureInPictureView view, Bitmap bitmap) {
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        view.pipImage.setImageBitmap(bitmap);
    }

    /**
     * Puts the expanded state in place without animation: container and image shown, expand button
     * hidden but still taking its space.
     */
    public static void showPipImage(PictureInPictureView view) {
        view.pipContainer.setVisibility(VISIBLE);
        view.pipImage.setVisibility(VISIBLE);
        view.expandButton.setVisibility(INVISIBLE);
    }

    /**
     * Puts the overlay back in its first state for the next attach: the image is cleared and shown
     * again in place of the expand button.
     */
    public void resetViews() {
        // pipImage is null before inflation finishes, so there is nothing to reset yet.
        if (pipImage == null) {
            return;
        }
        pipImage.setImageBitmap(null);
        showPipImage(this);
    }

    @Override
    protected void onFinishInflate() {
        Log.debug(TAG, "onFinishInflate: ");
        super.onFinishInflate();
        // Child views exist only after inflation, so their lookups and click listeners are set
        // here.
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        Log.debug(TAG, "onAttachedToWindow: ");
        super.onAttachedToWindow();
        // Each attach starts hidden; changeVisibility shows the overlay later.
        setVisibility(INVISIBLE);
        // The bus is looked up once and kept across detach and reattach; the lookup can leave it
        // null, and then no events are received.
        if (bus == null) {
            initTheBus();
        }
        if (bus != null) {
            bus.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.debug(TAG, "onDetachedFromWindow: ");
        super.onDetachedFromWindow();
        if (bus != null) {
            bus.unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        Log.debug(TAG, "onClick: " + v.getId());
        switch (v.getId()) {
            // Tapping the expanded image collapses it: the container shrinks and fades toward its
            // anchored corner while the button grows in. The owner and callback are then told it
            // is closed. setVisibilityOperation must have been called before any tap.
            case R.id.image_container:
                containerHideAnim.setAnimationListener(new ViewHideAnimationListener(pipContainer));
                pipContainer.startAnimation(containerHideAnim);
                buttonShowAnim.setAnimationListener(new ViewShowAnimationListener(expandButton));
                expandButton.startAnimation(buttonShowAnim);
                visibilityOperation.doOperation(INVISIBLE);
                if (statusCallback != null) {
                    statusCallback.onPipClosed();
                }
                break;
            // Tapping the button reverses the collapse and reports the overlay as open.
            case R.id.expand_button:
                buttonHideAnim.setAnimationListener(new ViewHideAnimationListener(expandButton));
                expandButton.startAnimation(buttonHideAnim);
                containerShowAnim.setAnimationListener(new ViewShowAnimationListener(pipContainer));
                pipContainer.startAnimation(containerShowAnim);
                visibilityOperation.doOperation(VISIBLE);
                if (statusCallback != null) {
                    statusCallback.onPipOpen();
                }
                break;
            default:
                break;
        }
    }

    /**
     * These setters forward to the inner image, so they need onFinishInflate to have run.
     */
    public void setFovRatio(float fovRatio) {
        pipImage.setFovRatio(fovRatio);
    }

    public void setPipColorMode(int colorMode) {
        pipImage.setPipColorMode(colorMode);
    }

    public void setStatusCallback(PipService.PipStatusChangedCallback callback) {
        statusCallback = callback;
        pipImage.setStatusCallback(callback);
    }

    public void setPositionRatio(double[] positionRatio) {
        pipImage.setPositionRatio(positionRatio);
    }

    public void setVisibilityOperation(PipVisibilityOperation operation) {
        visibilityOperation = operation;
    }

    public void setMacroSketchRatios(float wideRatio, float teleRatio) {
        pipImage.setMacroSketchRatios(wideRatio, teleRatio);
    }

    public void setZoomRatio(float zoomRatio) {
        pipImage.setZoomRatio(zoomRatio);
    }

    /**
     * Fields are stored first so the posted relayout reads them. The view is hidden before it is
     * repositioned and stays hidden until changeVisibility shows it.
     */
    public void updateLayout(int topOffset, int reservedOffset, int pipWidth, int pipHeight, boolean fullScreenLayout) {
        Log.debug(TAG, "updateLayout: ");
        this.topOffset = topOffset;
        this.pipWidth = pipWidth;
        this.pipHeight = pipHeight;
        this.reservedOffset = reservedOffset;
        this.fullScreenLayout = fullScreenLayout;
        AppUtil.runOnUiThread(() -> {
            setVisibility(INVISIBLE);
            updateRelativeLayout(orientation, uiType, fullScreenLayout);
        });
    }

    /**
     * Sticky subscription: the latest orientation event can arrive as soon as the view registers,
     * so the first layout need not wait for a rotation.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // A value of -1 is skipped and keeps the current layout.
        if (event != null && event.getOrientationChanged() != -1) {
            int newOrientation = event.getOrientationChanged();
            // Normalizes into 0..359: 450 gives 90, and -90 gives -90 + 360 = 270.
            newOrientation = (newOrientation >= 0) ? newOrientation % 360 : newOrientation % 360 + 360;
            Log.info(TAG, "change Orientation = " + newOrientation + ", type = "
                    + event.isProducedByRegisterCall());
            // Relays out only when the value actually changes.
            if (orientation != newOrientation) {
                orientation = newOrientation;
                updateRelativeLayout(orientation, uiType, fullScreenLayout);
            }
        }
    }

    /**
     * Relays out with the current orientation and with the fullScreenLayout value stored by
     * updateLayout.
     */
    @Override
    public void onUiType(UiType uiType, boolean fullScreen) {
        this.uiType = uiType;
        updateRelativeLayout(orientation, uiType, fullScreenLayout);
    }

    private void initViews() {
        Log.debug(TAG, "initViews: ");
        pipContainer = findViewById(2131362065);
        findViewById(R.id.image_container).setOnClickListener(this);
        expandButton = findViewById(R.id.expand_button);
        expandButton.setOnClickListener(this);
        // The button starts hidden so the overlay first appears expanded.
        expandButton.setVisibility(INVISIBLE);
        pipImage = findViewById(R.id.picture_in_picture_image);
    }

    /**
     * Showing scales from 90% to full size while fading in from transparent; hiding runs the
     * reverse. Pivot type 1 is Animation.RELATIVE_TO_SELF, so pivot values are fractions of the
     * view's own size: (0.5, 0.5) is its centre and (1, 0) its top-right corner.
     */
    private static AnimationSet createScaleFadeAnimation(boolean show, int duration, float pivotXValue, float pivotYValue) {
        float startScaleValue = 0.9f;
        float endScaleValue = 1.0f;
        float startAlphaValue = 0.0f;
        float endAlphaValue = 1.0f;
        if (!show) {
            startScaleValue = 1.0f;
            endScaleValue = 0.9f;
            startAlphaValue = 1.0f;
            endAlphaValue = 0.0f;
        }
        Animation scaleAnim = new ScaleAnimation(startScaleValue, endScaleValue, startScaleValue, endScaleValue, 1, pivotXValue, 1, pivotYValue);
        Animation alphaAnim = new AlphaAnimation(startAlphaValue, endAlphaValue);
        scaleAnim.setInterpolator(SCALE_INTERPOLATOR);
        scaleAnim.setDuration(duration);
        alphaAnim.setInterpolator(ALPHA_INTERPOLATOR);
        alphaAnim.setDuration(duration);
        // false lets each child keep its own interpolator instead of sharing one.
        AnimationSet tempAnimationSet = new AnimationSet(false);
        tempAnimationSet.addAnimation(scaleAnim);
        tempAnimationSet.addAnimation(alphaAnim);
        return tempAnimationSet;
    }

    /**
     * Anchors the container to the parent's top end corner and the button just outside it, then
     * rebuilds all four corner animations. The image container and the image are aligned to the
     * image's top end.
     */
    private void layoutAtEnd(int topOffset, int marginEnd) {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.picture_in_picture_image);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.picture_in_picture_image);
        findViewById(R.id.image_container).setLayoutParams(layoutParams);

        // The image alone gets a fixed size, and the wrapping views take their size from it.
        layoutParams = new LayoutParams(pipWidth, pipHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.picture_in_picture_image);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.picture_in_picture_image);
        pipImage.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Top margin is the field from updateLayout plus the branch offset, for example 0 + 24dp
        // in the default case.
        layoutParams.topMargin = this.topOffset + topOffset;
        layoutParams.setMarginEnd(marginEnd);
        pipContainer.setLayoutParams(layoutParams);

        boolean isLayoutRtl = AppUtil.isLayoutDirectionRtl();
        // Pivot on the top end corner. Pivots are measured from the left, so the end is x 1.0 in
        // LTR and x 0.0 in RTL.
        containerHideAnim = createScaleFadeAnimation(false, 200, isLayoutRtl ? 0.0f : 1.0f, 0.0f);
        containerShowAnim = createScaleFadeAnimation(true, 200, isLayoutRtl ? 0.0f : 1.0f, 0.0f);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The button sits ANIMATION_INSET further out on both axes than the container, so 24dp
        // margins put it at 18dp.
        layoutParams.topMargin = this.topOffset + topOffset - ANIMATION_INSET;
        layoutParams.setMarginEnd(marginEnd - ANIMATION_INSET);
        expandButton.setLayoutParams(layoutParams);

        buttonHideAnim = createScaleFadeAnimation(false, 200, isLayoutRtl ? 0.0f : 1.0f, 0.0f);
        buttonShowAnim = createScaleFadeAnimation(true, 200, isLayoutRtl ? 0.0f : 1.0f, 0.0f);
    }

    /**
     * Mirror of layoutAtEnd anchored to the top start corner: the pivot x is 0.0 in LTR and 1.0 in
     * RTL.
     */
    private void layoutAtStart(int topOffset, int marginStart) {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        findViewById(R.id.image_container).setLayoutParams(layoutParams);

        layoutParams = new LayoutParams(pipWidth, pipHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pipImage.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMarginStart(marginStart);
        layoutParams.topMargin = this.topOffset + topOffset;
        pipContainer.setLayoutParams(layoutParams);

        boolean isLayoutRtl = AppUtil.isLayoutDirectionRtl();
        containerHideAnim = createScaleFadeAnimation(false, 200, isLayoutRtl ? 1.0f : 0.0f, 0.0f);
        containerShowAnim = createScaleFadeAnimation(true, 200, isLayoutRtl ? 1.0f : 0.0f, 0.0f);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = this.topOffset + topOffset - ANIMATION_INSET;
        layoutParams.setMarginStart(marginStart - ANIMATION_INSET);
        expandButton.setLayoutParams(layoutParams);

        buttonHideAnim = createScaleFadeAnimation(false, 200, isLayoutRtl ? 1.0f : 0.0f, 0.0f);
        buttonShowAnim = createScaleFadeAnimation(true, 200, isLayoutRtl ? 1.0f : 0.0f, 0.0f);
    }

    /**
     * Chooses an anchor from the UI type and then from layout direction or orientation, sets the
     * layout params of all views and rebuilds the animations. Every caller passes the stored
     * orientation and uiType fields.
     */
    private void updateRelativeLayout(int orientation, UiType type, boolean fullScreen) {
        int topOffset = EDGE_MARGIN_TOP;
        int marginOffset = EDGE_MARGIN_START;
        if (type == UiType.TAH_FULL) {
            // Choosing start under RTL and end otherwise puts the overlay on the same physical
            // side in both directions.
            if (fullScreen) {
                if (AppUtil.isLayoutDirectionRtl()) {
                    layoutAtStart(topOffset, marginOffset);
                } else {
                    layoutAtEnd(topOffset, marginOffset);
                }
            } else {
                // The side margin shrinks as reservedOffset grows, and the top offset becomes
                // OFFSET_WIDTH.
                int reservedOffset = AppUtil.getDimensionPixelSize(2131165841) - this.reservedOffset;
                if (AppUtil.isLayoutDirectionRtl()) {
                    layoutAtStart(OFFSET_WIDTH, reservedOffset);
                } else {
                    layoutAtEnd(OFFSET_WIDTH, reservedOffset);
                }
            }
        } else if (type == UiType.ALT_FOLD) {
            int marginStart = AppUtil.dpToPixel(88);
            int marginBottom = AppUtil.dpToPixel(60);
            if (AppUtil.isLayoutDirectionRtl()) {
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_START, R.id.picture_in_picture_image);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.picture_in_picture_image);
                findViewById(R.id.image_container).setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(pipWidth, pipHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_START, R.id.picture_in_picture_image);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.picture_in_picture_image);
                pipImage.setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMarginStart(marginStart);
                layoutParams.bottomMargin = marginBottom;
                pipContainer.setLayoutParams(layoutParams);

                boolean isLayoutRtl = AppUtil.isLayoutDirectionRtl();
                containerHideAnim = createScaleFadeAnimation(false, 200, isLayoutRtl ? 1.0f : 0.0f, 1.0f);
                containerShowAnim = createScaleFadeAnimation(true, 200, isLayoutRtl ? 1.0f : 0.0f, 1.0f);

                layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The button is inset by twice ANIMATION_INSET here, so it sits 48dp above the
                // bottom and 76dp from the side.
                layoutParams.bottomMargin = marginBottom - ANIMATION_INSET * 2;
                layoutParams.setMarginStart(marginStart - ANIMATION_INSET * 2);
                expandButton.setLayoutParams(layoutParams);

                buttonHideAnim = createScaleFadeAnimation(false, 200, isLayoutRtl ? 1.0f : 0.0f, 1.0f);
                buttonShowAnim = createScaleFadeAnimation(true, 200, isLayoutRtl ? 1.0f : 0.0f, 1.0f);
            } else {
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.picture_in_picture_image);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.picture_in_picture_image);
                findViewById(R.id.image_container).setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(pipWidth, pipHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.picture_in_picture_image);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.picture_in_picture_image);
                pipImage.setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = marginBottom;
                layoutParams.setMarginEnd(marginStart);
                pipContainer.setLayoutParams(layoutParams);

                boolean isLayoutRtl = AppUtil.isLayoutDirectionRtl();
                containerHideAnim = createScaleFadeAnimation(false, 200, isLayoutRtl ? 0.0f : 1.0f, 1.0f);
                containerShowAnim = createScaleFadeAnimation(true, 200, isLayoutRtl ? 0.0f : 1.0f, 1.0f);

                layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = marginBottom - ANIMATION_INSET * 2;
                layoutParams.setMarginEnd(marginStart - ANIMATION_INSET * 2);
                expandButton.setLayoutParams(layoutParams);

                buttonHideAnim = createScaleFadeAnimation(false, 200, isLayoutRtl ? 0.0f : 1.0f, 1.0f);
                buttonShowAnim = createScaleFadeAnimation(true, 200, isLayoutRtl ? 0.0f : 1.0f, 1.0f);
            }
        } else {
            // Other UI types follow the device orientation. At 90 the start/end choice lands the
            // overlay on the left in both directions, and at 270 on the right; 0 and 180 use start
            // and end as given.
            switch (orientation) {
                case 0:
                    layoutAtStart(topOffset, marginOffset);
                    break;
                case 90:
                    if (!AppUtil.isLayoutDirectionRtl()) {
                        layoutAtStart(topOffset, marginOffset);
                    } else {
                        layoutAtEnd(topOffset, marginOffset);
                    }
                    break;
                case 180:
                    layoutAtEnd(topOffset, marginOffset);
                    break;
                case 270:
                    if (AppUtil.isLayoutDirectionRtl()) {
                        layoutAtStart(topOffset, marginOffset);
                    } else {
                        layoutAtEnd(topOffset, marginOffset);
                    }
                    break;
                // An orientation that is not a multiple of 90 keeps the previous layout params and
                // animations.
                default:
                    Log.debug(TAG, "updateRelativeLayout: orientation is invalid");
                    break;
            }
        }

        // Applies the new params and redraws.
        requestLayout();
        invalidate();
    }

    /**
     * Looks up the bus from the context or, failing that, from its base context.
     */
    private void initTheBus() {
        Context context = this.getContext();
        if (context instanceof BusController) {
            bus = ((BusController) context).getBus();
            return;
        }

        // Only one wrapper level is unwrapped; if that base context is not a BusController, the
        // bus stays null.
        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof BusController) {
                bus = ((BusController) context).getBus();
            }
            return;
        }
        // The context is neither kind, so the bus stays null.
        Log.error(TAG, "initTheBus: illegal case.");
    }
}
