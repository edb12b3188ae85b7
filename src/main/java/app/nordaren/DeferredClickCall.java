/*
 * Defers one of two UI updates. Index 0 updates a ClipsTimeAxis segment with the number and
 * message, and any other index sets up a ModeTabBarView's material with the same pair. Both
 * targets are held through the click-listener type.
 */
package app.nordaren;

import android.view.View;

import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;
import com.huawei.camera2.ui.element.modetabbarview.ModeTabBarView;

/**
 * Deferred call encapsulated
 */
public final class DeferredClickCall implements Runnable {
    public final int method;
    /**
     * Declared as a click listener, so any target passed here must implement View.OnClickListener
     * before it can be cast back.
     */
    public final View.OnClickListener mClose;
    public final int time;
    public final String message;

    public DeferredClickCall(View.OnClickListener close, int time, String message, int method) {
        this.method = method;
        this.mClose = close;
        this.time = time;
        // May be null; the time axis's final-frame update passes null here.
        this.message = message;
    }

    @Override
    public final void run() {
        switch (method) {
            case 0:
                ClipsTimeAxis.updateSegment((ClipsTimeAxis) mClose, time, message);
                break;
            default:
                ((ModeTabBarView) mClose).setUpEachMaterial(time, message);
                break;
        }
    }
}
