/*
 * Takes part in the Moveable layout negotiation for the pro menu view. It reports the view's
 * on-screen bounds, asks other elements to move out of its way, and never repositions itself. Call
 * setView before the rect is useful, and setRefresher before refresh has any effect.
 */
package com.huawei.camera2.ui.container;

import android.graphics.Rect;
import android.view.View;

import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.commonui.DevkitUiUtil;

import java.util.List;

public class ProMenuMoveController implements Moveable {
    private View proMenu;
    private Moveable.Refresher refresher;

    @Override // com.huawei.camera2.api.uicontroller.Moveable
    public int getMovePriority() {
        // Fixed priority of 1 in the Moveable ordering.
        return 1;
    }

    @Override // com.huawei.camera2.api.uicontroller.Moveable
    public Rect getShownRect() {
        View view = this.proMenu;
        if (view != null) {
            // Bounds are read fresh on every call, so they follow the view's current position.
            return DevkitUiUtil.getLocationOnScreen(view);
        }
        // No view set yet, so there is no rect to report.
        return null;
    }

    @Override // com.huawei.camera2.api.uicontroller.Moveable
    public void moveBasedOn(List<Rect> list) {
    }

    public void refresh() {
        // Copied to a local before the null check; until setRefresher is called, refresh does
        // nothing.
        Moveable.Refresher refresher = this.refresher;
        if (refresher != null) {
            refresher.refresh();
        }
    }

    @Override // com.huawei.camera2.api.uicontroller.Moveable
    public void setRefresher(Moveable.Refresher refresher) {
        this.refresher = refresher;
    }

    @Override // com.huawei.camera2.api.uicontroller.Moveable
    public boolean shouldMoveOthers() {
        return true;
    }

    public void setView(View view) {
        this.proMenu = view;
    }
}
