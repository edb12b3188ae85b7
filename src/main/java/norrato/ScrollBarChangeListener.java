/*
 * Carries scroll bar value changes back into an option configuration. Shown and hidden events are
 * only logged.
 */
package norrato;

import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.utils.Log;

/**
 * This interface used to receive the event of the handle change of the scrollbar.
 */
final class ScrollBarChangeListener implements OnScrollBarChangedListener {
    final OptionConfiguration optionConfiguration;

    ScrollBarChangeListener(OptionConfiguration option) {
        optionConfiguration = option;
    }

    @Override
    public final void onScrollBarHidden(boolean isItemSelected) {
        Log.debug("SmartCaptureScene2Extension", "onScrollBarHidden:");
    }

    @Override
    public final void onScrollBarShown(boolean isItemSelected) {
        Log.debug("SmartCaptureScene2Extension", "onScrollBarShown:");
    }

    @Override
    public final void onScrollBarValueChanged(String newValue, boolean isItemSelected) {
        // The selected flag is ignored; every new value goes straight into the configuration.
        optionConfiguration.changeValue(newValue);
    }
}
