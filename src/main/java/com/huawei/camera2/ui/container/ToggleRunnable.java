/*
 * Defers a boolean state change on a stored target until run: classId 0 applies the shown state to
 * a BigTextArea, and any other value passes the flag to a ScrollBarToggle.
 */
package com.huawei.camera2.ui.container;

import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;

public final class ToggleRunnable implements Runnable {
    public final int classId;
    public final Object target;
    /**
     * Captured at construction, so run() applies the value from the time the Runnable was created,
     * not the time it runs.
     */
    public final boolean flag;

    public ToggleRunnable(Object target, boolean flag, int classId) {
        this.classId = classId;
        this.target = target;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int classId = this.classId;
        boolean flag = this.flag;
        Object target = this.target;
        switch (classId) {
            case 0:
                BigTextArea.applyShownState((BigTextArea) target, flag);
                return;
            default:
                ScrollBarToggle.invokeSetActive((ScrollBarToggle) target, flag);
                return;
        }
    }
}
