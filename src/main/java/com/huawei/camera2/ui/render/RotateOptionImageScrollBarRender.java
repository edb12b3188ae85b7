/*
 * Renders an OptionConfiguration as an effect-bar element made of a ScrollBarToggle and a
 * RotateOptionImageScrollBar built from the option list. Values are synced both ways, and the
 * toggle icon is switched as well: the active icon for any value except "None", and the normal
 * icon for "None". The first icon update is posted to the toggle, so it uses whatever value the
 * item holds when the posted code runs. Configuration changes also update the visibility of the
 * toggle and the bar. Unlike OptionValueScrollBarRender, the element is built without a title.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * Render {@link OptionConfiguration} rendering.
 */
public class RotateOptionImageScrollBarRender implements MenuConfigurationRender {
    /**
     * A log TAG.
     */
    private static final String TAG = RotateOptionImageScrollBarRender.class.getSimpleName();

    private PlatformService mPlatformService;
    private Bus mBus;

    public RotateOptionImageScrollBarRender(Bus bus, PlatformService platformService) {
        mBus = bus;
        mPlatformService = platformService;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    @Override
    public UiElement render(Context context, final OptionConfiguration item) {
        // The toggle starts with the normal and active icons of the configuration; changeIcon
        // later picks between them.
        final ScrollBarToggle toggle = new ScrollBarToggle(context, mBus, item.getIcon(), item.getActiveIcon(),
                mPlatformService, item.getName());
        toggle.getToggleImageView().setContentDescription(item.getTitle());

        List<OptionConfiguration.Option> list = item.getOptions();
        final RotateOptionImageScrollBar rotateOptionImageScrollBar = new RotateOptionImageScrollBar(context, mBus, list);
        rotateOptionImageScrollBar.setOnScrollBarChangeListener(new OnScrollBarChangedListener() {
            @Override
            public void onScrollBarValueChanged(String value, boolean isFromUser) {
                // Value changes are not forwarded to toggle.onScrollBarValueChanged as in the
                // other renders; the toggle only gets its icon switched.
                item.changeValue(value);
                changeIcon(value, item, toggle);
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
        Log.d(TAG,  "item.getValue() = " + item.getValue());
        Log.d(TAG, "item.getDefaultValue() = " + item.getDefaultValue());
        rotateOptionImageScrollBar.setValue(item.getValue());

        // Posted to the toggle's message queue, so item.getValue() is read when the runnable
        // executes rather than during render.
        toggle.post(new Runnable() {
            @Override
            public void run() {
                changeIcon(item.getValue(), item, toggle);
            }
        });

        MenuConfiguration.MenuConfigurationChangeListener listener = new MenuConfiguration.MenuConfigurationChangeListener() {
            @Override
            public void changed(MenuConfiguration menuConfiguration) {
                String value = ((OptionConfiguration) menuConfiguration).getValue();
                Log.d(TAG, "OptionImageScrollBarRenderer MenuConfigurationChangeListener value = " + value);
                rotateOptionImageScrollBar.setValue(value);
                // Visibility and value are applied together on every configuration change; a
                // hidden bar becomes GONE.
                toggle.setVisible(((OptionConfiguration) menuConfiguration).isVisible(), 9);
                // The icons come from the item captured at render time, not from the configuration
                // passed to this listener.
                changeIcon(value, item, toggle);
                rotateOptionImageScrollBar.setVisibility(((OptionConfiguration) menuConfiguration).isVisible() ? View.VISIBLE : View.GONE);
            }
        };

        item.addConfigurationChangeListener(listener);
        UiElement uiElement = new UiElementImpl(item.getRank(),
                Location.EFFECT_BAR, toggle, null, rotateOptionImageScrollBar);
        item.setUiElement(uiElement);
        return uiElement;
    }

    // change the icon of scrollBarSwitch
    private void changeIcon(String value, OptionConfiguration item, ScrollBarToggle toggle) {
        // The comparison is exact and case-sensitive: "None" shows the normal icon, and "none" or
        // any other string shows the active icon. A null value would make equals throw
        // NullPointerException.
        Log.d(TAG, "change icon,value is " + value);
        if (!value.equals("None")) {
            Log.d(TAG, "set ActiveIcon");
            toggle.setIcon(item.getActiveIcon());
        } else {
            toggle.setIcon(item.getIcon());
        }
    }
}
