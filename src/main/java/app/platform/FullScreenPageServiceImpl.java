/*
 * Remembers which full-screen view is currently shown and relays show and hide events to
 * registered listeners. The class is itself a FullScreenPageCallBack, so code that shows or hides
 * a page calls onShow or onHide here. Each call records the view and then notifies every
 * registered callback in registration order.
 */
package app.platform;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.FullScreenPageService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FullScreenPageServiceImpl
 */
public final class FullScreenPageServiceImpl extends FullScreenPageService.FullScreenPageCallBack
        implements FullScreenPageService {

    /**
     * A copy-on-write list, so the loops in onShow and onHide run over a snapshot. A callback that
     * removes itself during dispatch does not disturb the running loop.
     */
    private CopyOnWriteArrayList<FullScreenPageCallBack> callbacks =
            new CopyOnWriteArrayList<FullScreenPageCallBack>();

    private FullScreenView shownView = null;

    /** {@inheritDoc} */
    @Override
    public void addFullScreenPageCallBack(FullScreenPageCallBack callBack) {
        // Duplicate registration is ignored, so each callback is notified once per event.
        if (callbacks.contains(callBack)) {
            return;
        }
        this.callbacks.add(callBack);
    }

    /** {@inheritDoc} */
    @Override
    public FullScreenView getShownFullScreenView() {
        return shownView;
    }

    /** {@inheritDoc} */
    @Override
    public void onHide() {
        // Cleared before notifying, so a callback that queries getShownFullScreenView during
        // onHide already sees null.
        shownView = null;
        for (FullScreenPageCallBack callback : callbacks) {
            callback.onHide();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onShow(FullScreenView fullScreenView) {
        // Set before the loop, so callbacks that query the service during onShow see the new view.
        shownView = fullScreenView;
        for (FullScreenPageCallBack callback : callbacks) {
            callback.onShow(fullScreenView);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void removeFullScreenPageCallBack(FullScreenPageCallBack callBack) {
        this.callbacks.remove(callBack);
    }
}
