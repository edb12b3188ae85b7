package com.huawei.camera2.api.uicontroller;

import android.graphics.Rect;

import java.util.List;

/**
 * <b>Description:</b><br/>
 *     Moveable is interface that marks the view can be moved up when some change occurred that make the view can not
 *     be displayed.
 */

public interface Moveable {

    /**
     * Move priority
     *
     */
    int getMovePriority();

    /**
     * Notify whether to move other views up and put this view directly below the target view.
     *
     * @return 是否移动其他模块的View向上移动，将该View放到指定View的下方
     * */
    boolean shouldMoveOthers();

    /**
     * Get view shown rect.
     *
     * @return View的显示位置
     * */
    Rect getShownRect();

    /**
     * Move based on priority.
     *
     * @param rects List of displayed views
     * */
    void moveBasedOn (List<Rect> rects);

    /*
     * Set the refresher used to notify that this view is going to move.
     *
     * @param refresher a interface to notify that this view is going to move
     * */
    void setRefresher(Refresher refresher);

    /**
     * Refresher is a interface to notify important views this view is going to move, it is named with Refresher
     * cause you are highly suggested to do layout-related work when move is going to happen
     *
     */
    interface Refresher {

        /**
         * Refresh views
         *
         */
        void refresh();
    }
}
