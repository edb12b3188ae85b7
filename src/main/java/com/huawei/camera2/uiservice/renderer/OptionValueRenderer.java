/*
 * Renders a feature as a ScrollBarToggle button with an OptionValueScrollBar child for picking one
 * of several values. setValueAndListener builds the bar's items from either free-form string
 * values or fixed child elements. It selects the item that matches the current value and connects
 * the bar's callbacks to the toggle and the value listener. For free-form values, the toggle's
 * label follows the selected value: "AUTO" shows as the short auto string, and anything else as
 * localized digits. Only user-made changes reach the OnValueChangeListener.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FixedUiElementsInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.UnfixedUiElementsInterface;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionValueScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.IRenderer;
import com.huawei.camera2.uiservice.util.UiServiceUtil;
import com.huawei.camera2.utils.LocalizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Renderer use a ScrollBar to show an option that has some values.
 */
public class OptionValueRenderer implements IRenderer {

    /**
     * Step value passed to scrollBar.init for every bar this renderer builds.
     */
    private static final int SCALE_STEP = 15;
    private final Context context;
    private final Bus bus;

    OptionValueRenderer(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
    }

    @Override
    public RenderResult render(@NonNull RendererParams params) {
        UiElementInterface parentElement = params.getElement();
        RenderResult renderResult = new RenderResult();
        ScrollBarToggle parentView = new ScrollBarToggle(context, bus,
            UiServiceUtil.getDrawable(parentElement.getIconId(), parentElement.getIconDrawable(), context),
            UiServiceUtil.getDrawable(parentElement.getActiveIconId(), null, context), // icon id for active status
            params.getFeatureId().name());
        OptionValueScrollBar scrollBar = new OptionValueScrollBar(context, bus);
        // A view id of 0 means none was given, so the toggle keeps its default id.
        if (params.getElement() != null && params.getElement().getViewId() != 0) {
            parentView.setId(params.getElement().getViewId());
        }
        // The toggle is the view and the scroll bar the child; setValueAndListener reads them back
        // in exactly these roles.
        renderResult.setView(parentView).setChildView(scrollBar);
        return renderResult;
    }

    @Override
    public boolean setValueAndListener(@NonNull RenderResult result, @NonNull String currentValue,
        @NonNull UiElementInterface element, @NonNull OnValueChangeListener listener) {
        // ISO like option single value
        final boolean isValueUnfixed;

        OptionValueScrollBar scrollBar = result.getChildView();
        ScrollBarToggle parentView = result.getView();
        // The capacity of 10 is only a starting size; the list grows to fit any number of values.
        List<OptionValueScrollBar.Item> scrollBarItemsList = new ArrayList<>(10);
        OptionValueScrollBar.Item currentItem = null;
        // For free-form values, each string is both the item value and its label. Fixed children
        // use their title as the label. If no value equals currentValue, currentItem stays null.
        if (element instanceof UnfixedUiElementsInterface) {
            isValueUnfixed = true;
            List<String> values = ((UnfixedUiElementsInterface) element).getValues();
            for (String value : values) {
                OptionValueScrollBar.Item item = new OptionValueScrollBar.Item(value, null, value);
                scrollBarItemsList.add(item);
                if (value.equals(currentValue)) {
                    currentItem = item;
                }
            }
        } else if (element instanceof FixedUiElementsInterface) {
            isValueUnfixed = false;
            List<UiElementInterface> children = ((FixedUiElementsInterface) element).getChildElements();
            for (UiElementInterface uiElementInterface : children) {
                String value = uiElementInterface.getValue();
                OptionValueScrollBar.Item item = new OptionValueScrollBar.Item(value, null,
                    uiElementInterface.getTitleString(context));
                scrollBarItemsList.add(item);
                if (value.equals(currentValue)) {
                    currentItem = item;
                }
            }
        } else {
            // Other element types build nothing and return false, leaving the bar uninitialised.
            return false;
        }

        // Sets the toggle label right away as a non-user change. For example, "AUTO" shows the
        // short auto string and "400" shows "400" in localized digits.
        if (isValueUnfixed) {
            String label = "AUTO".equals(currentValue)
                    ? context.getString(R.string.iso_short_auto)
                    : LocalizeUtil.getLocalizeDigits(currentValue, 0);
            parentView.onScrollBarValueChanged(label, false);
        }
        // The bar is filled and positioned before the change listener is attached, which happens
        // last.
        scrollBar.init(context, scrollBarItemsList, currentItem, SCALE_STEP);
        scrollBar.setValue(currentValue);
        setScrollBarChangedListener(scrollBar, isValueUnfixed, parentView, listener);
        return true;
    }

    private void setScrollBarChangedListener(OptionValueScrollBar scrollBar, boolean isValueUnfixed,
        ScrollBarToggle parentView, OnValueChangeListener listener) {
        scrollBar.setOnScrollBarChangeListener(new OnScrollBarChangedListener() {
            @Override
            public void onScrollBarValueChanged(String value, boolean isUserChange) {
                // Fixed-value options never update the toggle label; only free-form values are
                // mirrored there.
                if (isValueUnfixed) {
                    String parentViewText;
                    if ("AUTO".equals(value)) {
                        parentViewText = context.getString(R.string.iso_short_auto);
                    } else {
                        parentViewText = LocalizeUtil.getLocalizeDigits(value, 0);
                    }
                    parentView.onScrollBarValueChanged(parentViewText, isUserChange);
                }

                // Changes made by code are not reported, and the raw value is passed as both the
                // value and the title.
                if (isUserChange) {
                    listener.onValueChanged(value, value);
                }
            }

            @Override
            public void onScrollBarHidden(boolean isUserInteract) {
                // Hide and show events are forwarded unchanged to the toggle so it can update its
                // own state.
                parentView.onScrollBarHidden(isUserInteract);
            }

            @Override
            public void onScrollBarShown(boolean isEnable) {
                parentView.onScrollBarShown(isEnable);
            }
        });
    }

    /**
     * Does nothing, so the enabled state never changes this renderer's views.
     */
    @Override
    public void setEnabled(@NonNull RenderResult result, boolean enabled) {
    }
}
