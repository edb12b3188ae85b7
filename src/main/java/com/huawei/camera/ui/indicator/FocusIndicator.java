package com.huawei.camera.ui.indicator;

import android.graphics.Point;

/**
 * The base interface for focusing and metering animation.
 */
public interface FocusIndicator {
    /**
     * Show focusing or metering start animation at the specified location.
     * @param point the specified location where to show animation
     */
    void showStart(final Point point);

    /**
     * Show focusing success animation at the specified location.
     */
    void showTouchFocusSuccess(boolean isAutoFocus);

    /**
     * Shows the success animation for continuous autofocus; the flag reports whether the focus
     * lock changed.
     */
    void showAutoFocusSuccess(boolean autoFocusLockChanged);

    void showFail(boolean isAutoFocus);

    /**
     * Returns whether the UI point falls inside the focus or metering indicator.
     */
    boolean isInsideFocusOrMetering(int x, int y);

    void clear();

    boolean onBackPressed();

    int getSize();

    void setBlockDraw(boolean isBlock);

    void release();

    void initialize();

    void onSingleTapUp(int x, int y);
}
