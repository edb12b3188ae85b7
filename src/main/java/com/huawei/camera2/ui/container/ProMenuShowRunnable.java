/*
 * Defers one call on a stored target until run: classId 0 calls showProMenu on the layout, and any
 * other value calls videoResumed on the center button area.
 */
package com.huawei.camera2.ui.container;

/**
 * classId 0 expects a ProMenulayout target; any other value expects a CenterButtonArea.
 */
public final class ProMenuShowRunnable implements Runnable {
    public final int classId;
    public final Object target;

    public ProMenuShowRunnable(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int classId = this.classId;
        Object target = this.target;
        // Casting only inside the branch means a wrong target type shows up as ClassCastException
        // at run time.
        switch (classId) {
            case 0:
                ((ProMenulayout) target).showProMenu();
                return;
            default:
                ((CenterButtonArea) target).videoResumed();
                return;
        }
    }
}
