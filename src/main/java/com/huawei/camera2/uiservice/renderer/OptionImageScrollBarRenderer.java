/*
 * Renders an option as a toggle button paired with an image scroll bar that lists the option's
 * choices. render builds the toggle, with the feature id name and separate normal and active
 * icons, plus an empty scroll bar. setValueAndListener fills the bar with one item per child
 * element, selects the current value and wires the bar's callbacks. Value changes go to the
 * caller's listener and refresh a bottom text tip. Shown and hidden events from the bar are
 * forwarded to the toggle, so the two views stay linked.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.IFixedUiElements;
import com.huawei.camera2.api.plugin.function.IUiElement;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionImageScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionImageScrollBarAdapter;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.IRenderer;
import com.huawei.camera2.uiservice.util.UiServiceUtil;
import com.huawei.camera2.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Option Image Scroll Bar Renderer
 */
public class OptionImageScrollBarRenderer implements IRenderer {

    private final Context context;
    private final Bus bus;
    private final PlatformService platformService;

    OptionImageScrollBarRenderer(Context context, Bus bus, final PlatformService platformService) {
        this.context = context;
        this.bus = bus;
        this.platformService = platformService;
    }

    @Override
    public RenderResult render(RendererParams params) {
        UiElementInterface element = params.getElement();
        // The active icon is resolved with the app's theme context, while the normal icon uses the
        // renderer's context.
        ScrollBarToggle toggle = new ScrollBarToggle(context,
                bus,
                UiServiceUtil.getDrawable(element.getIconId(), context),
                UiServiceUtil.getDrawable(element.getActiveIconId(), AppUtil.getThemeContext()),
                params.getFeatureId().name());
        toggle.getToggleImageView().setContentDescription(
                element.getDescriptionString(context));
        OptionImageScrollBar scrollBar = new OptionImageScrollBar(context, true, bus);
        // The view id is set on the toggle only when it is nonzero.
        if (params.getElement() != null && params.getElement().getViewId() != 0) {
            toggle.setId(params.getElement().getViewId());
        }

        return new RenderResult().setView(toggle).setChildView(scrollBar);
    }

    @Override
    public void setEnabled(RenderResult renderResult, boolean enabled) {
    }

    @Override
    public boolean setValueAndListener(RenderResult renderResult, String value, UiElementInterface element,
        OnValueChangeListener listener) {
        // These casts assume the result was built by render.
        ScrollBarToggle toggle = (ScrollBarToggle) renderResult.getView();
        OptionImageScrollBar scrollBar = (OptionImageScrollBar) renderResult.getChildView();
        scrollBar.setValue(value);
        List<OptionImageScrollBarAdapter.Item> items = new ArrayList<>();
        // titleMap maps each child value to its display title for the tip. A repeated value keeps
        // the last title, while both items still appear in the list.
        final Map<String, String> titleMap = new HashMap<>();
        // When the element has no fixed child elements, the bar receives an empty list and the
        // title lookup yields null.
        if (element instanceof IFixedUiElements) {
            for (IUiElement uiElement : ((IFixedUiElements) element).getChildElements()) {
                String val = uiElement.getValue();
                String title = uiElement.getTitleString(context);
                titleMap.put(val, title);
                items.add(new OptionImageScrollBarAdapter.Item(val,
                        title,
                        UiServiceUtil.getDrawable(uiElement.getIconId(), context)));
            }
        }

        // The tip is shown once for the current value here, and again on each change reported by
        // the bar.
        showBottomTextTipIfNeeded(value, titleMap.get(value));

        scrollBar.setData(items);
        scrollBar.setOnScrollBarChangeListener(new OnScrollBarChangedListener() {
            @Override
            public void onScrollBarValueChanged(String value, boolean isFromUser) {
                // The new value is passed as both arguments of onValueChanged. isFromUser is not
                // checked, so changes are forwarded whether or not they came from the user.
                listener.onValueChanged(value, value);
                showBottomTextTipIfNeeded(value, titleMap.get(value));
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

        return true;
    }

    /**
     * The tip is shown for every value except one mode id.
     */
    private void showBottomTextTipIfNeeded(String currentValue, String title) {
        // no bottom text tip for the pro white-black photo mode
        if (!"com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(currentValue)) {
            platformService.getService(TipsPlatformService.class).showBottomTextTip(title);
        }
    }
}
