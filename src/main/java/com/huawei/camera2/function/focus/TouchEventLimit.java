package com.huawei.camera2.function.focus;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * Maps a touch event to a position the focus UI can reach.
 */
public interface TouchEventLimit {

    /**
     * get reachable position for the touch event
     *
     * @param motionEvent motionEvent
     * @return Point
     */
    Point getReachablePos(MotionEvent motionEvent);

}
