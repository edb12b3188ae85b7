/*
 * Renders a feature as a toggle button paired with a scroll bar of selectable values. render
 * creates the ScrollBarToggle, with normal and active icons and the feature name, as the primary
 * view and the OptionValueScrollBar as the secondary view. setValueAndListener builds the bar's
 * items from either a free list of values or a fixed set of child elements and selects the current
 * value. It then wires a ScrollBarChangeListener that keeps the toggle text and the value listener
 * in step with the bar.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FixedUiElementsInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.UnfixedUiElementsInterface;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionValueScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionValueScrollBar.Item;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.utils.LocalizeUtil;

import java.util.ArrayList;
import java.util.List;

import app.mode22.UiFunctionUtil;

public final class OptionValueScrollBarRenderer implements RendererInterface {
    /**
     * Package-private so that ScrollBarChangeListener can format the automatic label through it.
     */
    final Context context;
    private final Bus bus;

    OptionValueScrollBarRenderer(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
    }

    @Override
    public final RendererItemInfo render(@NonNull RenderParams params) {
        UiElementInterface element = params.getUiElement();
        Context applicationContext = context;
        com.huawei.camera2.api.platform.Bus eventBus = bus;
        Drawable drawable = UiFunctionUtil.resolveDrawable(context, element.getIconId(), element.getIconDrawable());
        // The active icon is resolved from its resource id alone, with no drawable fallback.
        Drawable iconId =
                UiFunctionUtil.resolveDrawable(context, element.getActiveIconId(), null);
        String id1 = params.getFeatureId().name();
        ScrollBarToggle toggle = new ScrollBarToggle(applicationContext, eventBus, drawable, iconId, id1);
        OptionValueScrollBar scrollBar = new OptionValueScrollBar(context, bus);

        if (params.getUiElement() != null && params.getUiElement().getViewId() != 0) {
            int id = params.getUiElement().getViewId();
            toggle.setId(id);
        }

        RendererItemInfo itemInfo = new RendererItemInfo();
        itemInfo.setPrimaryView(toggle);
        itemInfo.setSecondaryView(scrollBar);
        return itemInfo;
    }

    @Override
    public final void setEnabled(@NonNull RendererItemInfo item, boolean isEnabled) {
    }

    /**
     * 设置value和加listener
     */
    @Override
    public final boolean setValueAndListener(@NonNull RendererItemInfo items, @NonNull String value,
                                             @NonNull UiElementInterface uiElementInterface, @NonNull OnValueChangeListener listener) {
        OptionValueScrollBar scrollBar = (OptionValueScrollBar) items.getSecondaryView();
        ScrollBarToggle toggle = (ScrollBarToggle) items.getPrimaryView();
        ArrayList<Item> valueList = new ArrayList<>(10);
        OptionValueScrollBar.Item currentItem = null;
        boolean unfixed;
        // Unfixed values act as both key and label, while fixed children use their value as key
        // and their title as label. currentItem stays null when no entry equals value.
        if (uiElementInterface instanceof UnfixedUiElementsInterface) {
            unfixed = true;
            List<String> values = ((UnfixedUiElementsInterface) uiElementInterface).getValues();
            for (String valueElement : values) {
                Item valueItem = new Item(valueElement, null, valueElement);
                valueList.add(valueItem);
                if (valueElement.equals(value)) {
                    currentItem = valueItem;
                }
            }
        } else if (uiElementInterface instanceof FixedUiElementsInterface) {
            unfixed = false;
            List<UiElementInterface> children = ((FixedUiElementsInterface) uiElementInterface).getChildElements();
            for (UiElementInterface child : children) {
                String childValue = child.getValue();
                Item item = new Item(childValue, null, child.getTitleString(context));
                valueList.add(item);
                if (childValue.equals(value)) {
                    currentItem = item;
                }
            }
        } else {
            // Other element types return false and leave both views untouched.
            return false;
        }
        // Only unfixed lists show the value as the toggle's text, passed with fromUser false.
        // "AUTO" becomes the localized automatic string and anything else goes through digit
        // localization, so "30" appears in the locale's digits.
        if (unfixed) {
            String selectedValue = "AUTO".equals(value) ? context.getString(R.string.automatic) :
                    LocalizeUtil.getLocalizeDigits(value, 0);
            toggle.onScrollBarValueChanged(selectedValue, false);
        }

        // The change listener is attached last, after init and setValue have positioned the bar.
        scrollBar.init(context, valueList, currentItem, 15);
        scrollBar.setValue(value);
        scrollBar.setOnScrollBarChangeListener(new ScrollBarChangeListener(this, unfixed, toggle, listener));
        return true;
    }
}
