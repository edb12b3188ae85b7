/*
 * Declares a single method that returns a swipe angle as a float.
 */
package com.huawei.camera2.ui.render.zoom.circlezoom;

public interface SwipeAngleListener {

    float getSwipeAngle();

}
