/*
 * Runs one deferred action chosen by integer id. Id 0 registers a SideRangeTouchController's side
 * listener, and any other id asks a PluginDetailFragment to refresh its view on the UI thread.
 */
package app.cyrotix;

import com.huawei.pluginmarket.ui.activity.PluginDetailFragment;

public final class DetailRunnable implements Runnable {
    public final int actionId;
    public final Object target;

    public DetailRunnable(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }
    @Override
    public final void run() {
        switch (this.actionId) {
            case 0:
                SideRangeTouchController.registerCyroTix((SideRangeTouchController) this.target);
                break;
            default:
                ((PluginDetailFragment) this.target).refreshViewOnUiThread();
                break;
        }
    }
}
