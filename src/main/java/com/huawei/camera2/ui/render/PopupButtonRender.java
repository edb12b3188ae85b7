/*
 * Renders an OptionConfiguration as a tab-bar PopupButton. The icons, descriptions and content
 * descriptions of the options are gathered into three parallel lists in option order. The button
 * is created on the first render and cached on the configuration through setView; later renders
 * reuse the cached view. Each render registers the button's changed method as a configuration
 * listener and posts a visibility update to the main thread. A selection maps the chosen position
 * back to an option value.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.utils.HandlerThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Render {@link OptionConfiguration} to {@link UiElement} for rendering.
 */
public class PopupButtonRender implements MenuConfigurationRender {

    private final Bus bus;

    public PopupButtonRender(Bus bus) {
        this.bus = bus;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    @Override
    public UiElement render(Context context, final OptionConfiguration item) {
        final List<OptionConfiguration.Option> options = item.getOptions();

        List<Drawable> imageIds = new ArrayList<Drawable>();
        List<String> desc = new ArrayList<String>();
        List<String> contentDesc = new ArrayList<String>();
        // Index i of each of the three lists describes the same option.
        for (OptionConfiguration.Option option : options) {
            imageIds.add(option.getIcon());
            desc.add(option.getDesc());
            contentDesc.add(option.getContentDesc());
        }

        PopupButton popupButton;
        if (item.getView() == null) {
            // The initial selection is the index of the selected option in the list, or -1 if
            // indexOf does not find it.
            popupButton = new PopupButton(context, imageIds, desc, contentDesc,
                    options.indexOf(item.getSelectedOption()), new PopupSelectListener(item, options), bus);
            item.setView(popupButton);
        } else {
            popupButton = (PopupButton) item.getView();
        }

        // Added on every render call, including when the cached button is reused.
        item.addConfigurationChangeListener(popupButton::changed);
        final PopupButton button = popupButton;
        // Visibility is applied through the main-thread runner rather than directly, and isVisible
        // is read when the runnable executes, not when render is called.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
            }
        });

        // The tab bar receives only the button, with no title and no second view.
        return new UiElementImpl(item.getRank(), Location.TAB_BAR, popupButton, null, null);
    }

    private static class PopupSelectListener implements OnSelectListener {

        private final OptionConfiguration item;

        public PopupSelectListener(OptionConfiguration item, List<OptionConfiguration.Option> options) {
            this.item = item;
        }

        @Override
        public void onSelect(int position) {
            // Options are read again from the configuration when the user selects, not taken from
            // the list given at construction. A position at or past the size is ignored; for
            // example, with 3 options, position 3 does nothing.
            List<OptionConfiguration.Option> options = this.item.getOptions();
            if (position < options.size()) {
                item.changeValue(options.get(position).getValue());
            }
        }
    }
}
