/*
 * Contract for a menu item placed on a circular arc: it holds its angular position and the start
 * and sweep of its highlight arc, and is given the circle's centre and radius.
 */
package com.huawei.camera.ui.menu.procamera;

import com.huawei.camera.util.FloatPoint;

/**
 * Define the common methods of arc menu.
 */
public interface ArcMenu {

    void setRadius(double radius);

    void setCenterPoint(FloatPoint point);

    void setAngle(float angle);

    float getAngle();

    float getStartAngle();

    float getSweepAngle();

    void setSweepAngle(float sweepAngle);

    void setStartAngle(float startAngle);

}
