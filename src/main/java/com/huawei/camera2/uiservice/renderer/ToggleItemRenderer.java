/*
 * Renders a two-state option as a toggle menu item. render builds the item with a title, an icon
 * and a click id. setValueAndListener decides which of two values means checked, sets the check
 * state and current title, and forwards later toggles to the caller's listener as a value and
 * title pair.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.function.IUiElement;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.ui.menu.item.DoubleToggleButtonMenuItem;
import com.huawei.camera2.uiservice.IRenderer;
import com.huawei.camera2.uiservice.util.UiServiceUtil;

import java.util.List;

/**
 * A two state of various render class
 */
class ToggleItemRenderer implements IRenderer {
    private final Context context;

    public ToggleItemRenderer(Context context, Bus bus, final PlatformService platformService) {
        this.context = context;
    }

    @Override
    public RenderResult render(RendererParams params) {
        UiElementInterface element = params.getElement();
        DoubleToggleButtonMenuItem switchMenuItem = new DoubleToggleButtonMenuItem(context);
        switchMenuItem.setTitle(element.getTitleString(context));
        // Items inside a feature group are drawn without an icon.
        if (!params.isFeatureGroupItem()) {
            switchMenuItem.setIcon(UiServiceUtil.getDrawable(
                    element.getIconId(), context));
        } else {
            switchMenuItem.setIcon(null);
        }
        switchMenuItem.setDividerVisibility(false);
        if (params.getElement() != null && params.getElement().getViewId() != 0) {
            switchMenuItem.setClickViewId(params.getElement().getViewId());
        }

        RenderResult result = new RenderResult();
        result.setView(switchMenuItem);

        return result;
    }

    @Override
    public void setEnabled(RenderResult renderResult, boolean enabled) {
        // setEnable receives the negated flag as its second argument.
        DoubleToggleButtonMenuItem switchMenuItem = (DoubleToggleButtonMenuItem) renderResult.getView();
        switchMenuItem.setEnable(enabled, !enabled);
    }

    @Override
    public boolean setValueAndListener(RenderResult renderResult, String value, UiElementInterface element, OnValueChangeListener listener) {
        DoubleToggleButtonMenuItem switchMenuItem = (DoubleToggleButtonMenuItem) renderResult.getView();
        // These defaults apply unless the element is a FixedUiElements with exactly two children:
        // checked means "on", unchecked means "off", and both titles are empty.
        String valueA = "on";
        String valueB = "off";
        String titleA = "";
        String titleB = "";
        if (element instanceof FixedUiElements) {
            List<UiElementInterface> elements = ((FixedUiElements) element).getChildElements();
            if (elements.size() == 2) {
                for (UiElementInterface item : elements) {
                    // The child whose value contains "off" becomes the unchecked value, and the
                    // other becomes the checked one. For example, "beauty_on" and "beauty_off"
                    // give A = beauty_on and B = beauty_off. If both contain "off", the second
                    // overwrites B and A stays "on".
                    if (item.getValue().contains("off")) {
                        valueB = item.getValue();
                        titleB = item.getTitleString(context);
                    } else {
                        valueA = item.getValue();
                        titleA = item.getTitleString(context);
                    }
                }
            }
        }

        // The listener is removed first so the programmatic setChecked does not report a value
        // change through the previous listener.
        switchMenuItem.setOnCheckedChangeListener(null);
        // The item is checked only when value equals A exactly. Any other value, null included,
        // shows unchecked with title B.
        switchMenuItem.setChecked(valueA.equals(value));
        renderResult.setCurrentTitle(valueA.equals(value) ? titleA: titleB);

        // These effectively final copies let the lambda below capture the chosen values and
        // titles.
        String finalValue = valueA;
        String finalValueb = valueB;
        String finalTitleA = titleA;
        String finalTitleB = titleB;

        switchMenuItem.setRemark(UiServiceUtil.getString(element.getRemarkId(), context));
        // Checking reports the A value and title, and unchecking reports the B pair.
        switchMenuItem.setOnCheckedChangeListener((buttonView, isChecked) -> listener.onValueChanged(!isChecked ? finalValueb : finalValue,
                !isChecked ? finalTitleB : finalTitleA));
        return true;
    }

}
