/*
 * Builds an effect-bar UiElement for an OptionConfiguration from a ScrollBarToggle and an
 * OptionValueScrollBar, and keeps both in step with the configuration. Value changes from the
 * scroll bar, whether made by the user or not, go first to the toggle and then into the
 * configuration through changeValue. Change notifications from the configuration push the new
 * value back into the scroll bar. The finished element is also stored on the configuration through
 * setUiElement.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionValueScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;

/**
 * Render {@link OptionConfiguration} rendering.
 */
public class OptionValueScrollBarRender implements MenuConfigurationRender {
    private PlatformService mPlatformService;
    private Bus mBus;

    public OptionValueScrollBarRender(Bus bus, PlatformService platformService) {
        mBus = bus;
        mPlatformService = platformService;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    @Override
    public UiElement render(Context context, final OptionConfiguration item) {
        final ScrollBarToggle toggle = new ScrollBarToggle(context, mBus, item.getIcon(), item.getActiveIcon(),
                mPlatformService, item.getName());
        final OptionValueScrollBar optionValueScrollBar = new OptionValueScrollBar(context, mBus);
        // The bar is initialised from the selected option, while its value is set later from
        // getValue; the two come from separate getters.
        optionValueScrollBar.init(context, item.getOptions(), item.getSelectedOption(), item.getScaleStep());

        optionValueScrollBar.setOnScrollBarChangeListener(new OnScrollBarChangedListener() {
            @Override
            public void onScrollBarValueChanged(String value, boolean isFromUser) {
                // The toggle is updated before the configuration receives the new value.
                toggle.onScrollBarValueChanged(value, isFromUser);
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
        optionValueScrollBar.setValue(item.getValue());
        // Copies only the value into the bar; unlike the range and rotate renders, it does not
        // change visibility on configuration changes.
        MenuConfiguration.MenuConfigurationChangeListener listener = new MenuConfiguration.MenuConfigurationChangeListener() {

            @Override
            public void changed(MenuConfiguration item) {
                String value = ((OptionConfiguration) item).getValue();
                optionValueScrollBar.setValue(value);
            }
        };

        item.addConfigurationChangeListener(listener);

        // Placed in the effect bar with the item's title, the toggle as the main view and the
        // scroll bar as the second view.
        UiElement uiElement = new UiElementImpl(item.getRank(),
                Location.EFFECT_BAR, toggle, item.getTitle(), optionValueScrollBar);
        item.setUiElement(uiElement);
        return uiElement;
    }
}
