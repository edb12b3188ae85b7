/*
 * Hosts the saving progress circle, turning itself to the device orientation and placing the
 * circle from the preview size. Two bus subscribers store the latest preview size and orientation
 * in fields. onAttachedToWindow reads those fields to rotate the layout and then position the
 * circle. Registration through init must therefore come before attach, or the fields keep their
 * defaults. With the defaults the preview size is -1 and the orientation is 0.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.AppUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * Saving progress bar
 */
public class SavingBar extends RotateLinearLayout implements NotchCompatible {
    /**
     * 16:9 as height over width, since this file compares previewLayoutHeight / previewLayoutWidth
     * against it.
     */
    private static final double RATIO_16_TO_9 = 16.0 / 9;
    /**
     * Tolerance around 16:9. The accepted ratios are about 1.7728 to 1.7828.
     */
    private static final double SCALE_OFFSET = 0.005;
    private ProgressBar progressBar;
    /**
     * -1 means no preview size is known, and updateCircleLayout then leaves the circle where it
     * is.
     */
    private int previewLayoutWidth = -1;
    private int previewLayoutHeight = -1;
    private int orientation;
    private boolean isPortrait;
    private boolean isCenterInParent = false;
    /**
     * The progress bar runs from 0 to 100.
     */
    private static final int PROGRESS_BAR_MAX = 100;

    public SavingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers this view on the bus.
     *
     * @param platformService the bus to register on
     */
    @SuppressWarnings("unused")
    public void init(@NonNull Bus platformService) {
        // Until this registration, onPreviewLayoutChanged and onOrientationChanged receive nothing
        // and the fields keep their defaults.
        platformService.register(this);
    }

    /**
     * Sets whether the progress circle is centered in its parent.
     *
     * @param layoutCenterInParent true to center the progress circle in its parent
     */
    public void layoutCenterInParent(boolean layoutCenterInParent) {
        isCenterInParent = layoutCenterInParent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is the only place in this class where the layout is rotated and the circle
        // repositioned. Later events take effect only on the next attach.
        rotateSavingBarLayout();
        updateCircleLayout();
    }

    private void rotateSavingBarLayout() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        boolean isPortraitLocal = isPortrait;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (isPortraitLocal) {
            // Portrait passes 0. Landscape passes 1 when orientation is 90 (mod 360) and 3
            // otherwise. For example, 270 gives 3.
            setOrientation(0, false);
        } else {
            setOrientation(orientation % 360 == 90 ? 1 : 3, false);
        }
        requestLayout();
    }

    private void updateCircleLayout() {
        RelativeLayout circleLayout = findViewById(R.id.progress_layout);
        // If the parent does not supply RelativeLayout params, params stays null. The method then
        // returns at the null check after computing x, without changing anything.
        ViewGroup.LayoutParams layoutParams = circleLayout.getLayoutParams();
        RelativeLayout.LayoutParams params = null;
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            params = (RelativeLayout.LayoutParams) layoutParams;
        }
        int progressSize = AppUtil.getDimensionPixelSize(R.dimen.saving_progress_size);
        // The margin dimension is chosen by isPortrait and scaled by AppUtil.toBaseDimension. It
        // becomes the top margin y.
        int rotateMargin = AppUtil.toBaseDimension(AppUtil
                .getDimensionPixelSize(isPortrait ? R.dimen.saving_progress_margin_landscape : R.dimen.saving_progress_margin));
        int width;
        int x;
        int y;
        if (isPortrait) {
            // Tablets take the width from the UI model's mainViewWidth, so they do not wait for a
            // preview size.
            if (AppUtil.isTabletProduct()) {
                UiInfo uiInfo = BaseUiModel.from(getContext()).getUiInfo().get();
                width = uiInfo.mainViewWidth;
            } else {
                if (previewLayoutWidth == -1) {
                    return;
                }
                width = previewLayoutWidth;
            }
            // Centers the circle horizontally. For example, width 1080 and progressSize 100 give
            // 540 - 50 = 490.
            x = (int) (width * 0.5f - progressSize * 0.5f);
        } else {
            // In landscape, x is derived from the preview height, so both dimensions must be
            // known.
            if (previewLayoutWidth == -1) {
                return;
            }
            if (previewLayoutHeight == -1) {
                return;
            }
            // a ratio within SCALE_OFFSET of 16:9 counts as 16:9
            if (previewLayoutHeight * 1.0f / previewLayoutWidth <= RATIO_16_TO_9 + SCALE_OFFSET
                    && previewLayoutHeight * 1.0f / previewLayoutWidth >= RATIO_16_TO_9 - SCALE_OFFSET) {
                // 16:9: the circle is centered on the middle of the preview height
                x = (int) (previewLayoutHeight * 0.5f - progressSize * 0.5f);
            } else if (orientation % 360 == 270) {
                // At 270 degrees a non-16:9 preview is also centered on half the preview height.
                x = (int) (previewLayoutHeight * 0.5f - progressSize * 0.5f);
            } else {
                // Otherwise the circle sits a full circle size past the centered spot. For
                // example, height 2000 and size 100 give 50 + 1000 = 1050 instead of 950.
                x = (int) (progressSize * 0.5f + previewLayoutHeight * 0.5f);
            }
        }
        if (params == null) {
            return;
        }
        // Clears the alignment rules that deleteRule lists before new ones are added, so repeated
        // attaches do not stack conflicting alignments.
        deleteRule(params);
        if (isCenterInParent) {
            // When centered, the computed x and y margins are not applied.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            y = rotateMargin;
            // The margins are measured from the parent's top-left, matching the two ALIGN_PARENT
            // rules just added.
            params.setMargins(x, y, 0, 0);
        }
        circleLayout.setLayoutParams(params);
        circleLayout.requestLayout();
    }

    private void deleteRule(RelativeLayout.LayoutParams params) {
        params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        params.removeRule(RelativeLayout.CENTER_VERTICAL);
        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once the children are inflated. The bar starts empty on a 0 to 100 scale.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(PROGRESS_BAR_MAX);
        progressBar.setProgress(0);
    }

    /**
     * subscribe preview layout size changed
     *
     * @param previewLayoutSizeChanged preview layout size changed event
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSizeChanged) {
        // A missing size resets both fields to -1, which makes updateCircleLayout skip
        // positioning.
        if (previewLayoutSizeChanged.getSize() != null) {
            previewLayoutWidth = previewLayoutSizeChanged.getSize().getWidth();
            previewLayoutHeight = previewLayoutSizeChanged.getSize().getHeight();
        } else {
            previewLayoutWidth = previewLayoutHeight = -1;
        }
    }

    /**
     * subscribe orientation changed
     *
     * @param orientationChanged the value to update the orientation
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        // 0 and 180 count as portrait. Any other value, such as 90 or 270, counts as landscape.
        isPortrait = orientationChanged.getOrientationChanged() == 0 ||
                orientationChanged.getOrientationChanged() == 180;
        orientation = orientationChanged.getOrientationChanged();
    }

    @Override
    public void adaptLayoutForNotch(int statusBarHeightPx) {
        // do nothing
    }
}
