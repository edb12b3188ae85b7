/*
 * Packs a target and a boolean into a Runnable whose run hands the boolean to one of three
 * actions: refreshing a BeautyPortraitLayout selection, resizing a FooterBarContainer shutter
 * button, or toggling the enabled state of a Callbacks object.
 */
package app.beauty;

import app.ui.container.FooterBarContainer;
import com.huawei.camera2.function.beauty.BeautyPortraitLayout;

import unnamed.Callbacks;

// Runs one of several actions on the target, selected by classId.
public final class DispatchRunnable implements Runnable {
    public final int classId;
    public final Object target;
    public final boolean flag;

    /**
     * classId is the last constructor argument: 0 selects the layout, 1 the footer bar, any other
     * value Callbacks.
     */
    public DispatchRunnable(Object object, boolean bl, int n) {
        this.classId = n;
        this.target = object;
        this.flag = bl;
    }

    @Override
    public final void run() {
        int n = this.classId;
        boolean bl = this.flag;
        Object object = this.target;
        if (n != 0) {
            if (n != 1) {
                Callbacks callbacks = (Callbacks)object;
                // Repeated values are ignored, so onEnabled or onDisabled runs only on a real
                // change, after the field is updated.
                if (callbacks.enabled == bl) return;
                callbacks.enabled = bl;
                if (bl) {
                    callbacks.onEnabled();
                    return;
                } else {
                    callbacks.onDisabled();
                }
                return;
            } else {
                FooterBarContainer.updateShutterButtonSize((FooterBarContainer)object, bl);
                return;
            }
        }
        BeautyPortraitLayout.refreshSelection((BeautyPortraitLayout)object, bl);
    }
}
