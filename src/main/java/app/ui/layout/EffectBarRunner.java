/*
 * Looks up the effect-bar container from the presenter's layout manager, casting it to
 * CameraContainer, and posts an ActionRunnable built from it with action code 2 to the main
 * thread.
 */
package app.ui.layout;

import app.ui.container.ActionRunnable;
import app.ui.container.CameraContainer;

import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.utils.HandlerThreadUtil;

public final class EffectBarRunner implements Runnable {
    public final MainUiPresenter owner;

    public EffectBarRunner(MainUiPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        CameraContainer manager =
                (CameraContainer) this.owner.layoutManager.getContainer(Location.EFFECT_BAR);
        // run on main thread
        HandlerThreadUtil.runOnMainThread(new ActionRunnable(manager, 2));
    }
}
