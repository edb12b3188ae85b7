/*
 * Renders an on/off option as a ToggleButtonMenuItem in the settings menu and keeps the switch and
 * the option value in sync in both directions. render stores the configuration in item, creates or
 * reuses the switch through initToggleButtonMenuItem, and then applies state on the main thread.
 * User toggles reach changeValue through OnCheckedChangeListener, and configuration changes come
 * back through changed. Subclasses override initToggleButtonMenuItem to supply a different switch.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.huawei.camera2.api.internal.OptionConfigurationImpl;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.ToggleButtonMenuItem;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

public class ToggleMenuConfigurationRender
        implements MenuConfiguration.MenuConfigurationChangeListener, MenuConfigurationRender {

    private static final String TAG = ToggleMenuConfigurationRender.class.getSimpleName();
    protected ToggleButtonMenuItem switchMenuItem;
    /**
     * Configuration from the latest render; changed and initToggleButtonMenuItem read it, so
     * render must run before them.
     */
    protected OptionConfigurationImpl item;

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public UiElement render(Context context, OptionConfiguration optionConfiguration) {
        Log.i(TAG, "Enter render.");
        // Casting null yields null, so a null configuration returns null here. A configuration
        // that is not an OptionConfigurationImpl fails the cast.
        item = (OptionConfigurationImpl) optionConfiguration;
        if (item == null) {
            return null;
        }
        initToggleButtonMenuItem(context);

        if (null != switchMenuItem) {
            switchMenuItem.setTitle(item.getTitle());
            switchMenuItem.setIcon(item.getIcon());
            switchMenuItem.setDividerVisibility(true);
            // This only logs the mismatch; the switch is set to match the option on the main
            // thread below.
            if (switchMenuItem.isChecked() != isSelected(item)) {
                Log.e(TAG, "Unexpected toggling of switchMenuItem!");
            }
            if ("rawphoto_extension".equals(optionConfiguration.getName())) {
                switchMenuItem.needDisableAwhileAfterSwitch(true);
            }
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is cleared before setChecked because CompoundButton also fires
                    // onCheckedChanged for changes made in code, which would write the value back
                    // through changeValue. It is attached again right after.
                    switchMenuItem.setOnCheckedChangeListener(null);
                    switchMenuItem.setChecked(isSelected(item));
                    switchMenuItem.setOnCheckedChangeListener(new OnCheckedChangeListener(item));
                    switchMenuItem.setEnable(item.isEnabled(), item.isGray());
                    switchMenuItem.setVisibility(optionConfiguration.isVisible() ? View.VISIBLE : View.GONE);
                }
            });
            // The element is returned at once, while the switch state is applied later on the main
            // thread.
            UiElementImpl uiElement = new UiElementImpl(item.getRank(), Location.SETTINGS_MENU, switchMenuItem, null, null);
            item.setUiElement(uiElement);
            return uiElement;
        }
        return null;
    }

    /**
     * The change listener is registered only when the view is created, so reusing a stored view
     * does not add it a second time.
     */
    protected void initToggleButtonMenuItem(Context context) {
        if (item != null) {
            if (item.getView() == null) {
                switchMenuItem = new ToggleButtonMenuItem(context);
                item.setView(switchMenuItem);
                item.addConfigurationChangeListener(this);
            } else {
                switchMenuItem = (ToggleButtonMenuItem) item.getView();
            }
        }
    }

    /**
     * To determine if the value is currently on or off, the true represents on, and the false represents off.
     *
     * @param item is the OptionConfigurationImpl object being checked
     * @return true represents on, and false represents off.
     * */
    protected boolean isSelected(OptionConfigurationImpl item) {
        // Only the exact value "on" counts as checked; any other value reads as off.
        return "on".equals(item.getSelectedOption().getValue());
    }

    @Override
    public void changed(MenuConfiguration optionConfiguration) {
        if (null != switchMenuItem) {
            // Enabled, gray and checked state come from the item set by the latest render, while
            // visibility comes from the configuration passed in. setChecked runs here with the
            // check listener still attached.
            switchMenuItem.setEnable(item.isEnabled(), item.isGray());
            switchMenuItem.setChecked(isSelected(item));
            switchMenuItem.setVisibility(optionConfiguration.isVisible() ? View.VISIBLE : View.GONE);
        }
    }

    protected static class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private OptionConfigurationImpl item;

        public OnCheckedChangeListener(OptionConfigurationImpl item) {
            this.item = item;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The switch writes "on" or "off" only while the option is enabled.
            if (item.isEnabled()) {
                item.changeValue(isChecked ? "on" : "off");
            }
        }
    }
}
