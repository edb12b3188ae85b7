/*
 * Reserves a full-height strip, 52 dp wide, on the right edge of the screen in the move manager.
 * Other movable elements are shifted away from this strip, while the strip itself never moves.
 * show registers it and hide removes it.
 */
package com.huawei.camera2.mode.underwater;

import android.graphics.Rect;

import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.utils.AppUtil;

import java.util.List;

/**
 * <br> UI Controller: Control movements among UI elements which may cover each other.
 */
public class RightSideButtonMovable implements Moveable {
    private final MoveManagerInterface mMoveManager;

    public RightSideButtonMovable(MoveManagerInterface moveManager) {
        this.mMoveManager = moveManager;
    }

    @Override
    public void setRefresher(Refresher refresher) {
        // do nothing
    }

    @Override
    public int getMovePriority() {
        return 5;
    }

    @Override
    public void moveBasedOn(List<Rect> decidedLocations) {
        // do nothing
    }

    @Override
    public Rect getShownRect() {
        // Recomputed on each call from the current screen size. For example, on a 1080 px wide
        // screen where 52 dp is 156 px, the rect spans x from 924 to 1080.
        return new Rect(AppUtil.getScreenWidth() - AppUtil.dpToPixel(52), 0, AppUtil.getScreenWidth(), AppUtil.getScreenHeight());
    }

    @Override
    public boolean shouldMoveOthers() {
        return true;
    }

    public void show() {
        this.mMoveManager.addChildMoveable(this);
    }

    public void hide() {
        this.mMoveManager.remove(this);
    }
}
