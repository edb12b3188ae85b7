/*
 * Turns pinch or slide deltas into zoom changes for a zoom bar state that draws nothing. When the
 * bar supports its open state, deltas go to the base class handling. Otherwise they add up in
 * pinchOffset until its size passes 200. The zoom then moves one quick choice up or down from the
 * one holding the current value, and no further step happens until init runs again.
 */
package com.huawei.camera2.ui.render.zoom;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;

public class ZoomGestureStateDrawable extends ZoomBaseDrawable {

    private static final float ONLY_SUPPORT_CLICK_PINCH_MIN_OFFSET = 200f;

    private boolean isEnable;

    private float pinchOffset;

    /**
     * constructor.
     *
     * @param zoomBar         zoomBar
     * @param zoomStateManager zoomStateManager
     * @param zoomDataManager    zoomDataManager
     * @param zoomAnim         zoomAnim
     */
    public ZoomGestureStateDrawable(ZoomBar zoomBar,
                                    ZoomStateManager zoomStateManager,
                                    ZoomDataManager zoomDataManager,
                                    ZoomAnim zoomAnim) {
        super(zoomBar, zoomStateManager, zoomDataManager, zoomAnim);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

    }

    @Override
    protected void handleDelta(float delta) {
        // Continuous zoom is left to the base class; the other branch handles the click-only case.
        boolean isSupportContinuous = zoomBar.isSupportOpenState();

        if (isSupportContinuous) {
            super.handleDelta(delta);
        } else {
            if (isEnable && !CameraMtkUtil.getIsRecordPreparing()) {
                pinchOffset += delta;

                // Deltas of 120 then 90 sum to 210, which is past 200, so one step fires; the sign
                // of the sum picks the direction.
                if (Math.abs(pinchOffset) > ONLY_SUPPORT_CLICK_PINCH_MIN_OFFSET) {
                    int nextIndex = zoomDataManager.getQuickChoiceIndex(zoomDataManager.getCurrentValue());
                    if (pinchOffset > 0) {
                        // Clamped to the last index, so with four choices index 3 stays 3; the
                        // lower branch clamps at 0 the same way.
                        nextIndex = nextIndex + 1 > zoomDataManager.getQuickChoiceSize() - 1
                                ? zoomDataManager.getQuickChoiceSize() - 1 : nextIndex + 1;
                    } else {
                        nextIndex = nextIndex - 1 < 0
                                ? 0 : nextIndex - 1;
                    }

                    updateZoomValue(
                            zoomDataManager.getQuickChoices().get(nextIndex).getZoomValue());

                    // Blocks further steps within the same gesture; init clears pinchOffset and
                    // sets this back to true.
                    isEnable = false;
                }
            }
        }
    }

    @Override
    public void init(boolean isFromEnable) {
        super.init(isFromEnable);
        pinchOffset = 0f;
        isEnable = true;
    }

    @Override
    public void slideBy(float offset) {
        handleDelta(offset);
    }

    @Override
    public void updateScaleLineWidth(float screenWidth) {
        // In screen read mode the existing width is kept.
        if (!AppUtil.isInScreenReadMode()) {
            this.scaleLineWidth = screenWidth;
        }
    }
}
