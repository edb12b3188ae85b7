/*
 * Renders a RangeConfiguration as an effect-bar element made of a ScrollBarToggle and a
 * RangeValueScrollBar. Values travel as strings: the bar reports a string that is parsed to a
 * float for display, and the configuration's value, step and diff strings are parsed when the bar
 * is initialised. A scroll change updates the configuration first, then the bar title and the
 * toggle. Configuration changes push the value and the visibility back into the toggle and the
 * bar. The bar is stored as the item's view and the element as its UiElement.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;
import android.view.View;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.RangeValueScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.AppUtil;

/**
 * Render {@link RangeConfiguration} to {@link UiElement} for render.
 */
public class RangeValueScrollBarRenderer implements RangeConfigurationRender {
    private final Bus bus;
    private final PlatformService platformService;
    private final UiController uiController;
    /**
     * Overwritten on every render with the configuration rendered last. Inside render the
     * parameter of the same name shadows this field.
     */
    private RangeConfiguration item;

    public RangeValueScrollBarRenderer(Bus bus, PlatformService platformService, UiController uiController) {
        this.bus = bus;
        this.platformService = platformService;
        this.uiController = uiController;
    }

    @Override
    public UiElement render(final Context context, final RangeConfiguration item) {
        this.item = item;
        final ScrollBarToggle toggle = new ScrollBarToggle(context, bus, item.getThumbDrawable(),
                item.getActiveThumbDrawable(), platformService, item.getName());
        toggle.getToggleImageView().setContentDescription(item.getTitle());
        final RangeValueScrollBar scrollBar = new RangeValueScrollBar(context,
                new RangeValueScrollBar.ShownValueTranslator() {
                    @Override
                    public String getShowValue(float value) {
                        return item.getShowValue(value);
                    }
                });
        scrollBar.setOnScrollBarChangeListener(new OnScrollBarChangedListener() {
            @Override
            public void onScrollBarValueChanged(String value, boolean isFromUser) {
                // The value must parse as a float, or the parseFloat calls below throw
                // NumberFormatException. Example: "0.5" becomes getShowValue(0.5f) for both the
                // title and the toggle.
                item.changeValue(value);
                // The bar title is the configuration title, a space, and the shown value.
                scrollBar.setTitle(item.getTitle() + " " + item.getShowValue(Float.parseFloat(value)));
                toggle.onScrollBarValueChanged(item.getShowValue(Float.parseFloat(value)), isFromUser);
                // The content description is reset to the title after each change, as it was at
                // creation.
                toggle.getToggleImageView().setContentDescription(item.getTitle());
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
        // The value and the step are parsed as floats, while the diff string must be an integer:
        // "2" works, but "2.0" makes parseInt throw.
        scrollBar.init(
                AppUtil.getDimensionPixelSize(R.dimen.range_value_scale_dividing_hight),
                item.getRank(), Float.valueOf(item.getSeekBarMinSize()), Float.valueOf(item.getSeekBarMidSize()),
                Float.valueOf(item.getSeekBarMaxSize()),
                item.getMinusDescription(), item.getPlusDescription(), item.getValueDescription(),
                item.getValueDescriptionType(), Float.valueOf(item.getValue()), Float.parseFloat(item.getSeekBarStepValue()),
                Integer.parseInt(item.getSeekBarDiffValue()),
                item.getMinusDrawable(), item.getPlusDrawable(), item.getTitle(), item.getStretchByWidth(),
                item);
        // Sets the current value as a string once initialisation is done.
        scrollBar.setValue(item.getValue());
        item.setView(scrollBar);
        MenuConfiguration.MenuConfigurationChangeListener listener = new MenuConfiguration
                .MenuConfigurationChangeListener() {
            @Override
            public void changed(MenuConfiguration item) {
                String sValue = ((RangeConfiguration) item).getValue();
                scrollBar.setValue(sValue);
                // The toggle and the bar both follow isVisible on every change, and a hidden bar
                // becomes GONE.
                toggle.setVisible(((RangeConfiguration) item).isVisible(), 9);
                scrollBar.setVisibility(((RangeConfiguration) item).isVisible() ? View.VISIBLE : View.GONE);
            }
        };

        item.addConfigurationChangeListener(listener);
        UiElement uiElement = new UiElementImpl(item.getRank(),
                Location.EFFECT_BAR, toggle, item.getTitle(), scrollBar);
        item.setUiElement(uiElement);
        return uiElement;
    }

}
