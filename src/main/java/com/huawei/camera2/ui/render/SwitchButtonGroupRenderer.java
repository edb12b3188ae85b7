/*
 * Renders an OptionConfiguration as a SwitchButtonGroup on the tab bar. The first render builds
 * the button from the options' icons and descriptions; later renders reuse the stored view.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;

public class SwitchButtonGroupRenderer implements MenuConfigurationRender {
    private static final String TAG = "SwitchButtonGroupRenderer";

    @Override
    public UiElement render(Context context, OptionConfiguration item) {
        if (context == null || item == null) {
            Log.error(TAG, "render: context=" + context + ", item=" + item);
            return null;
        }
        SwitchButtonGroup switchButtonGroup;
        if (item.getView() == null) {
            // Icons and descriptions are collected in option order, so index i in the button
            // refers to option i. SimpleOnSelectListener relies on this when it maps a click back
            // to a value.
            ArrayList<Drawable> icons = new ArrayList<>(10);
            ArrayList<String> descriptions = new ArrayList<>(10);
            for (OptionConfiguration.Option option : item.getOptions()) {
                icons.add(option.getIcon());
                descriptions.add(option.getDesc());
            }
            // indexOf gives -1 when the selected option is not in the list, and the constructor
            // then starts at index 0.
            int currentIndex = item.getOptions().indexOf(item.getSelectedOption());
            switchButtonGroup = new SwitchButtonGroup(context, icons, currentIndex, descriptions, new SimpleOnSelectListener(item, item.getOptions()));
            item.setView(switchButtonGroup);
        } else if (item.getView() instanceof SwitchButtonGroup) {
            switchButtonGroup = (SwitchButtonGroup) item.getView();
        } else {
            return null;
        }
        // Registered on every render, for new and reused buttons alike, so configuration changes
        // reach the button's changed method.
        item.addConfigurationChangeListener(switchButtonGroup);
        switchButtonGroup.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
        UiElementImpl uiElement = new UiElementImpl(item.getRank(), Location.TAB_BAR, switchButtonGroup, item.getTitle(), null);
        item.setUiElement(uiElement);
        return uiElement;
    }
}
