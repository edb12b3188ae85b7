/*
 * Defers one of two calls into a Runnable. The constructor captures a target, an int and an
 * argument; run casts them and forwards them to either a BeautyPortraitLayout layout update or a
 * scroll-bar adapter's rotation change.
 */
package app.beauty;

import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.beauty.BeautyPortraitLayout;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBarAdapter;

// Runs one of several actions on the target, selected by classId.
public final class ArgDispatchRunnable
implements Runnable {
    public final int classId;
    public final Object target;
    public final int number;
    public final Object argument;

    /**
     * The selector is the last constructor argument, not the first.
     */
    public ArgDispatchRunnable(Object object, int n, Object object2, int n2) {
        this.classId = n2;
        this.target = object;
        this.number = n;
        this.argument = object2;
    }

    @Override
    public final void run() {
        int n = this.classId;
        int n2 = this.number;
        Object object = this.argument;
        Object object2 = this.target;
        // Any nonzero classId takes the rotation path, so target and argument must then be the
        // adapter and an OrientationChanged event, or the casts throw ClassCastException; 0 needs
        // a BeautyPortraitLayout and a String.
        if (n != 0) {
            ((RotateOptionImageScrollBarAdapter) object2).setRotationFromChange(n2, (GlobalChangeEvent.OrientationChanged) object);
            return;
        }
        BeautyPortraitLayout.updateLayoutOptions((BeautyPortraitLayout)object2, n2, (String)object);
    }
}
