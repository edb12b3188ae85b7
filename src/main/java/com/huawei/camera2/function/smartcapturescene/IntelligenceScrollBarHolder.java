/*
 * Lets the move system treat the smart-capture scroll bar as an obstacle. It reports the bar's
 * on-screen rectangle while visible, asks to move others, and never moves itself. refresh posts a
 * call to the registered refresher on the view's message queue.
 */
package com.huawei.camera2.function.smartcapturescene;

import android.graphics.Rect;
import android.view.View;

import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.commonui.DevkitUiUtil;

import java.util.List;

/**
 * Moveable holder of the intelligence scroll bar view
 *
 */
public class IntelligenceScrollBarHolder implements Moveable {
    private View view;
    private Refresher moveRefresher;

    @Override
    public int getMovePriority() {
        return 0;
    }

    @Override
    public boolean shouldMoveOthers() {
        return true;
    }

    /**
     * Empty, so the bar keeps its place whatever rectangles the others report.
     */
    @Override
    public void moveBasedOn(List<Rect> movedRects) {

    }

    @Override
    public Rect getShownRect() {
        // No rectangle before setView or while the view is INVISIBLE or GONE.
        if (view == null) {
            return null;
        } else if (view.getVisibility() == View.VISIBLE) {
            return DevkitUiUtil.getLocationOnScreen(view);
        }
        return null;
    }

    public void refresh() {
        // Without a view nothing is posted, so refreshes before setView are dropped.
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Read when the runnable runs, so a refresher set after posting is the one
                    // called.
                    if (moveRefresher != null) {
                        moveRefresher.refresh();
                    }
                }
            });
        }
    }

    @Override
    public void setRefresher(Refresher refresher) {
        this.moveRefresher = refresher;
    }

    public void setView(View view) {
        this.view = view;
    }

}
