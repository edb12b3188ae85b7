/*
 * Deferred action on a view chosen by kind: 0 makes the view visible, and any other value sends it
 * an accessibility focus event.
 */
package ui.treasurebox;

import android.view.View;

import com.huawei.camera2.utils.AccessibilityUtil;

public final class ViewVisibilityRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ViewVisibilityRunnable(View view, int type) {
        this.kind = type;
        this.view = view;
    }

    @Override
    public final void run() {
        int i = this.kind;
        View view = this.view;
        // Every nonzero value, negatives included, takes the focus branch.
        switch (i) {
            case 0:
                view.setVisibility(View.VISIBLE);
                break;
            default:
                AccessibilityUtil.sendFocusEvent(view);
                break;
        }
    }
}
