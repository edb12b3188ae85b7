/*
 * Renders an OptionConfigurationImpl with at least two options as a ToggleButtonItem on the effect
 * bar. The configuration and the button are kept in fields, so they refer to the most recent
 * render call. The first render creates the button and stores it as the configuration's view.
 * Later renders reuse it, register it again as a change listener and wrap it in a new
 * UiElementImpl.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.api.internal.OptionConfigurationImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.ToggleButtonItem;

public class ToggleButtonRender implements MenuConfigurationRender {
    private final Bus bus;
    private OptionConfigurationImpl item;
    private PlatformService mPlatformService;
    private ToggleButtonItem toggleButtonItem;

    public ToggleButtonRender(Bus bus, PlatformService platformService) {
        this.bus = bus;
        this.mPlatformService = platformService;
    }

    @Override
    public UiElement render(Context context, OptionConfiguration rangeConfig) {
        if (!(rangeConfig instanceof OptionConfigurationImpl)) {
            return null;
        }
        this.item = (OptionConfigurationImpl) rangeConfig;
        // A toggle needs at least two options; with zero or one option, nothing is rendered.
        if (this.item.getOptions().size() < 2) {
            return null;
        }
        if (this.item.getView() == null) {
            this.toggleButtonItem = new ToggleButtonItem(context, this.item, this.bus, this.mPlatformService);
            this.item.setView(this.toggleButtonItem);
        } else if (this.item.getView() instanceof ToggleButtonItem) {
            this.toggleButtonItem = (ToggleButtonItem) this.item.getView();
        }
        this.item.addConfigurationChangeListener(this.toggleButtonItem);
        // Only the visible case sets visibility here; a hidden item leaves the button's visibility
        // as it was.
        if (this.item.isVisible()) {
            this.toggleButtonItem.setVisibility(View.VISIBLE);
        }
        this.toggleButtonItem.setIsAlwaysShow(this.item.getIsAlwaysShow());
        UiElementImpl uiElement = new UiElementImpl(this.item.getRank(), Location.EFFECT_BAR, this.toggleButtonItem, this.item.getTitle(), null);
        // The slow-motion toggle gets a fixed resource id so it can be looked up by that id.
        if ("slow_motion".equals(this.item.getName())) {
            uiElement.getView().setId(R.id.menu_camera_slow_motion_toggle_button);
        }
        this.item.setUiElement(uiElement);
        return uiElement;
    }
}
