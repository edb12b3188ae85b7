/*
 * Runs one deferred action on an object held as a plain Object, choosing the action by integer id.
 * Id 0 unregisters a SideRangeTouchController's side listener, id 1 shows a plugin detail
 * network-error toast, and any other id sets up shortcuts from a Context.
 */
package app.cyrotix;

import android.content.Context;

import app.shortcut.ShortcutRegistry;
import app.plugin.ui.PluginDetailPresenterImpl;

public final class ActionRunnable implements Runnable {
    public final int actionId;
    public final Object target;

    public ActionRunnable(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void run() {
		// The target is cast to the type the id expects, so a mismatched pair throws
		// ClassCastException when run.
		switch (this.actionId) {
            case 0:
                SideRangeTouchController.unregisterCyroTix((SideRangeTouchController) this.target);
                break;
            case 1:
                PluginDetailPresenterImpl.showNetworkErrorToast((PluginDetailPresenterImpl) this.target);
                break;
            default:
                ShortcutRegistry.initShortcut((Context) this.target);
                break;
        }
    }
}
