package com.huawei.camera2.ui.render.zoom.circlezoom;

/**
 * What the inner circle zoom bar asks of the zoom bar that holds it.
 */
public interface ZoomBarOperateCallBack {
    /**
     * Gets the angle the zoom circle currently spans.
     *
     * @return the angle in degrees
     */
    float getSwipeAngle();

    /**
     * Lays out the big zoom text once, on first use.
     */
    void initBigTextLayout();
}
