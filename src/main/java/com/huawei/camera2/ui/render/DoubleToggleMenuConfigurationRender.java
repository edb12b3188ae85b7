/*
 * Renders an option as a two-state settings toggle that also shows the option's remark text. It
 * reuses the parent's toggle flow and swaps in a DoubleToggleButtonMenuItem.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.api.internal.OptionConfigurationImpl;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.ui.menu.item.DoubleToggleButtonMenuItem;

public class DoubleToggleMenuConfigurationRender extends ToggleMenuConfigurationRender {
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    protected void initToggleButtonMenuItem(Context context) {
        // The create-or-reuse flow matches the parent: the change listener is registered only when
        // the view is first created, while the remark is refreshed on every render.
        if (item != null) {
            if (item.getView() == null) {
                switchMenuItem = new DoubleToggleButtonMenuItem(context);
                item.setView(switchMenuItem);
                item.addConfigurationChangeListener(this);
            } else {
                switchMenuItem = (DoubleToggleButtonMenuItem) item.getView();
            }
            ((DoubleToggleButtonMenuItem) switchMenuItem).setRemark(item.getRemark());
        }
    }

    @Override
    public void changed(final MenuConfiguration optionConfiguration) {
        super.changed(optionConfiguration);
        if (optionConfiguration != null) {
            View view = optionConfiguration.getView();
            // The remark is copied only when the stored view is a DoubleToggleButtonMenuItem and
            // the configuration is an OptionConfigurationImpl. In every other case only the
            // parent's update runs.
            if (view != null && (view instanceof DoubleToggleButtonMenuItem)
                    && (optionConfiguration instanceof OptionConfigurationImpl)){
                DoubleToggleButtonMenuItem doubleToggleButtonMenuItem = (DoubleToggleButtonMenuItem)view;
                doubleToggleButtonMenuItem.setRemark(((OptionConfigurationImpl) optionConfiguration).getRemark());
            }
        }
    }
}
