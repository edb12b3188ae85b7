/*
 * Turns an option configuration into an effect-bar element, with a ScrollBarToggle as its main
 * view and an OptionImageScrollBar as its second view. Values flow both ways: moving the bar calls
 * changeValue on the configuration, and configuration changes push the new value back into the
 * bar. Shown and hidden events from the bar are relayed to the toggle so the two stay in step.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionImageScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.Log;

public class OptionImageScrollBarRenderer implements MenuConfigurationRender {

    private static final String TAG = "OptionImageScrollBarRenderer";
    private Bus mBus;

    public OptionImageScrollBarRenderer(Bus bus) {
        this.mBus = bus;
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public UiElement render(Context context, OptionConfiguration item) {

        // The toggle gets the configuration's icon, active icon and name, plus the bus from the
        // constructor.
        final ScrollBarToggle toggle = new ScrollBarToggle(context, mBus, item.getIcon(), item.getActiveIcon(), item.getName());
        final OptionImageScrollBar optionImageScrollBar = new OptionImageScrollBar(context, true);
        optionImageScrollBar.setOnScrollBarChangeListener(new OnScrollBarChangedListener() {
            @Override
            public void onScrollBarValueChanged(String value, boolean isFromUser) {
                // Every value change is forwarded, because isFromUser is not checked.
                item.changeValue(value);
            }

            @Override
            public void onScrollBarShown(boolean isUpdateUi) {
                toggle.onScrollBarShown(isUpdateUi);
            }

            @Override
            public void onScrollBarHidden(boolean isUpdateUi) {
                toggle.onScrollBarHidden(isUpdateUi);
            }
        });

        Log.d(TAG, "item.getName() = " + item.getName());
        Log.d(TAG, "item.getValue() = " + item.getValue());
        Log.d(TAG, "item.getDefaultValue() = " + item.getDefaultValue());
        // The bar is seeded with the current value before the configuration change listener below
        // is registered.
        optionImageScrollBar.setValue(item.getValue());

        // Each render call adds a new anonymous listener to the configuration.
        item.addConfigurationChangeListener(new MenuConfiguration.MenuConfigurationChangeListener() {
            @Override
            public void changed(MenuConfiguration menuConfiguration) {
                String value = menuConfiguration.getValue();
                Log.d(TAG, "OptionImageScrollBarRenderer MenuConfigurationChangeListener value = " + value);
                optionImageScrollBar.setValue(value);
            }
        });

        UiElementImpl uiElement = new UiElementImpl(item.getRank(), Location.EFFECT_BAR, toggle, null, optionImageScrollBar);
        // The element is stored back on the configuration as well as returned.
        item.setUiElement(uiElement);
        return uiElement;
    }
}
