/*
 * Keeps an option scroll bar in step with its menu configuration. Each time the configuration
 * changes, its current value is logged and pushed into the scroll bar.
 */
package norrato;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionImageScrollBar;
import com.huawei.camera2.utils.Log;

/**
 * Listeners of scrollBar
 */
public final class OptionScrollBarListener implements MenuConfiguration.MenuConfigurationChangeListener {
    public final OptionImageScrollBar scrollBar;

    public OptionScrollBarListener(OptionImageScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    @Override
    public final void changed(MenuConfiguration menuConfiguration) {

        String value = menuConfiguration.getValue();
        Log.debug("SmartCaptureScene2Extension", "OptionImageScrollBarRenderer MenuConfigurationChangeListener value = "
                + value);
        // The value is passed through as read, with no check for null or validity.
        scrollBar.setValue(value);
    }
}
