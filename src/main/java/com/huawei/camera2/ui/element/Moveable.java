/*
 * Contract for views that reposition against other views' rectangles, with priority, shown area
 * and a refresh callback.
 */
package com.huawei.camera2.ui.element;

import android.graphics.Rect;

import java.util.List;

public interface Moveable {
    void moveBasedOn(List<Rect> rectList);

    boolean shouldMoveOthers();

    int getMovePriority();

    Rect getShownRect();

    void setRefresher(Refresher refresher);

    interface Refresher {
        void refresh();
    }
}
