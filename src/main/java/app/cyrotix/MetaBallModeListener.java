/*
 * Forwards camera mode changes from the plugin manager to the static MetaBallLayout.onModeChanged.
 * It passes the layout instance captured at construction together with the new mode wrapper.
 */
package app.cyrotix;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.emuicust.MetaBallLayout;

import app.mode3.ModePluginWrap;

public final class MetaBallModeListener implements PluginManagerInterface.CurrentModeChangedListener {
    public final MetaBallLayout metaBallLayout;

    public MetaBallModeListener(MetaBallLayout metaBallLayout) {
        this.metaBallLayout = metaBallLayout;
    }

    @Override
    public final void onCurrentModeChanged(ModePluginWrap pluginWrap) {
        MetaBallLayout.onModeChanged(this.metaBallLayout, pluginWrap);
    }
}
