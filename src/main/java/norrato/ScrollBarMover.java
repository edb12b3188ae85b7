/*
 * Moveable that reports the anchored scroll bar's on-screen rect while the bar is visible and
 * ignores the rects of others. postRefresh posts a BackgroundTask for this mover onto the anchor
 * view's queue. refreshMover forwards to the refresher set by setRefresher, if there is one.
 */
package norrato;

import android.graphics.Rect;
import android.view.View;

import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionImageScrollBar;

import java.util.List;

/**
 * Implements moveable to make scroll bar movable.
 *
 */
public final class ScrollBarMover implements Moveable {
    private View anchorView;
    private Refresher refresher;

    @Override
    public int getMovePriority() {
        return 0;
    }

    @Override
    public void moveBasedOn(List<Rect> list) {
    }

    @Override
    public void setRefresher(Refresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public boolean shouldMoveOthers() {
        return true;
    }

    @Override
    public Rect getShownRect() {
        // Returning null means there is nothing to avoid: either no anchor has been set, or the
        // bar is hidden or gone.
        if (anchorView == null) {
            return null;
        }
        if (anchorView.getVisibility() == View.VISIBLE) {
            return DevkitUiUtil.getLocationOnScreen(anchorView);
        }
        return null;
    }

    public final void postRefresh() {
        // Calls made before setAnchorView are dropped, because nothing is posted without an
        // anchor.
        if (anchorView == null) {
            return;
        }

        anchorView.post(new BackgroundTask(this, 3));
    }

    /**
     * A null refresher makes this a no-op, but a null mover throws NullPointerException.
     */
    public static void refreshMover(ScrollBarMover scrollBarMover) {
        if (scrollBarMover.refresher != null) {
            scrollBarMover.refresher.refresh();
        }
    }

    public void setAnchorView(OptionImageScrollBar view) {
        anchorView = view;
    }
}
