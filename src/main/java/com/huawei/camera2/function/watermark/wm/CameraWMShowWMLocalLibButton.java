/*
 * A RelativeLayout holding the button that opens the watermark local library, anchored to the
 * bottom end of its parent. It starts INVISIBLE. On its first layout, updateLayout sets its params
 * once and then, in a posted task, creates the RotateImageView if needed and starts a
 * PositionRelativeToPreviewUpdater for it. While visible it registers its on-screen rectangle with
 * the UiController as an unreachable area, and it clears those areas when hidden or detached.
 * reArrangeLayout resets the one-shot flag so the next pass recomputes everything.
 */
package com.huawei.camera2.function.watermark.wm;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.uicontroller.IReArrangeable;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.processor.PositionRelativeToPreviewUpdater;

/**
 * The button to show watermark local library
 */
public class CameraWMShowWMLocalLibButton extends RelativeLayout implements IReArrangeable {
    private RotateImageView moreButtonImageView;
    private final UiController uiController;
    /**
     * Guards updateLayout so the params are set once per arrangement, even though onLayout runs on
     * every layout pass and setLayoutParams itself requests another pass.
     */
    private boolean isButtonParamsSet = false;
    /**
     * Built in the constructor on the given bus. It is started for the image view when the view is
     * first added, and stopped and restarted on every later arrangement.
     */
    private final PositionRelativeToPreviewUpdater positionRelativeToPreviewUpdater;
    /**
     * <p>Constructor.</p>
     *
     * @param context <code>Context</code>
     * @param uiController <code>UiController</code>
     * @param bus <code>Bus</code>
     */
    public CameraWMShowWMLocalLibButton(Context context, UiController uiController, Bus bus) {
        super(context);
        setParams(context);
        this.uiController = uiController;
        this.positionRelativeToPreviewUpdater = new PositionRelativeToPreviewUpdater().bus(bus);
    }

    private void setParams(Context context) {
        setForegroundGravity(Gravity.CENTER);
        // The button stays hidden until something outside this class makes it visible.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateLayout();
    }

    private void updateLayout() {
        if (!isButtonParamsSet) {
            LayoutParams rl = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl.addRule(RelativeLayout.ALIGN_PARENT_END);
            rl.setMarginEnd(AppUtil.toBaseDimension(
                getContext().getResources().getDimensionPixelSize(2131361918)));
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                rl.bottomMargin = AppUtil.toBaseDimension(getContext().getResources().getDimensionPixelSize(
                        2131362081));
            } else {
                // Portrait products line the bottom margin up with the mode indicator bar instead
                // of using a fixed resource.
                rl.bottomMargin = getBotoomMarginByModeIndicator();
            }
            this.setLayoutParams(rl);
            isButtonParamsSet = true;
            // This work is posted so it runs after the current layout pass has finished, not in
            // the middle of onLayout.
            post(new Runnable() {

                @Override
                public void run() {
                    // The image view is created only once; later arrangements reuse it and just
                    // stop and restart the updater.
                    if (moreButtonImageView == null) {
                        moreButtonImageView = new RotateImageView(getContext());
                        moreButtonImageView.setImageDrawable(getContext().getDrawable(2130838736));
                        CameraWMShowWMLocalLibButton.this.addView(moreButtonImageView);
                        positionRelativeToPreviewUpdater.setListener(moreButtonImageView,
                                new PositionRelativeToPreviewUpdater.OnPositionChanged() {
                            @Override
                            public void onChanged(boolean isInsidePreview) {
                            }
                        }).start();
                    } else {
                        positionRelativeToPreviewUpdater.stop();
                        positionRelativeToPreviewUpdater.setListener(moreButtonImageView,
                                new PositionRelativeToPreviewUpdater.OnPositionChanged() {
                            @Override
                            public void onChanged(boolean isInsidePreview) {
                            }
                        }).start();
                    }
                }
            });
        }
    }

    private int getBotoomMarginByModeIndicator() {
        View indicatorBar = ((Activity) getContext()).findViewById(R.id.more_view);
        int toggleHolderHeight = AppUtil.getDimensionPixelSize(2131362625);
        // Example: a screen height of 2340, an indicator center at 2200 and a toggle holder height
        // of 120 give a margin of 2340 - 2200 - 60 = 80.
        return AppUtil.getScreenPixel().getHeight() - UIUtil.getLocationOnScreen(indicatorBar).centerY()
                - toggleHolderHeight / 2;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            Rect rect = new Rect();
            // The area is registered only when getGlobalVisibleRect reports that some part of the
            // view is on screen.
            if (this.getGlobalVisibleRect(rect)) {
                this.uiController.setUnReachableArea(rect);
            }
        } else {
            // Any state other than VISIBLE clears the controller's unreachable areas.
            this.uiController.clearUnReachableAreas();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The areas are also cleared on detach, so the rectangle registered while visible does not
        // outlive the view.
        this.uiController.clearUnReachableAreas();
    }

    @Override
    public void reArrangeLayout() {
        // Clearing the flag makes updateLayout recompute the margins and restart the position
        // updater.
        isButtonParamsSet = false;
        updateLayout();
    }
}
