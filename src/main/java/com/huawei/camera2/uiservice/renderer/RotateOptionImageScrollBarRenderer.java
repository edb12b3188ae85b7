/*
 * Renders a feature as a toggle button paired with a rotating image scroll bar, and later fills
 * the bar with one item per child element. render builds both views with no items.
 * setValueAndListener sets the current value; for elements with fixed child elements it also
 * builds the items and installs a listener that reports chosen values and keeps the toggle in step
 * with the bar being shown or hidden. getItems turns each child into an item, taking
 * selectability, loading, music, download and draft state from the child's extra.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.utils.ActivityUtil;
import common.util.helper.log.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FixedUiElementsInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.extra.Loadable;
import com.huawei.camera2.api.plugin.function.impl.extra.Persistent;
import com.huawei.camera2.api.plugin.function.impl.extra.UnSelectable;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBarAdapter.Item;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.IRenderer;
import com.huawei.camera2.uiservice.util.UiServiceUtil;
import com.huawei.camera2.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The rotate option Image scroll bar item renderer
 *
 */

public class RotateOptionImageScrollBarRenderer implements IRenderer {
    private static final String TAG = "RotateOptionImageScrollBarRenderer";

    private final Context context;
    private final Bus bus;

    RotateOptionImageScrollBarRenderer(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
    }

    /**
     * The element must be a FixedUiElementsInterface or the cast throws; setValueAndListener
     * checks this before calling.
     */
    private List<Item> getItems(FeatureId id, UiElementInterface element) {
        List<Item> items = new ArrayList<>(10);
        for (UiElementInterface child : ((FixedUiElementsInterface) element).getChildElements()) {
            Item item = new Item(child.getValue(),
                    child.getTitleString(context), UiServiceUtil.getDrawable(child.getIconId(), child.getIconDrawable(), context),
                    child.getIconUri());
            // vlog template children carry their landscape icon id in the extra
            if (id == FeatureId.VLOG_TEMPLATE && child.getExtra() instanceof Integer) {
                item.setLandscapeIconId((Integer) child.getExtra());
            }
            item.setContentDescription(child.getDescriptionString(context));
            // The extra is tested against each marker type on its own, so one extra can be both
            // Loadable and Persistent and set flags from both.
            Object extra = child.getExtra();
            if (extra instanceof UnSelectable) {
                item.setSelectable(false);
            }
            if (extra instanceof Loadable) {
                Loadable loadable = (Loadable) extra;
                // A finish listener is registered only while loading is in progress.
                if (loadable.isLoading()) {
                    item.setIsLoading();
                    loadable.addOnLoadingFinishListener(item::setLoadingFinish);
                }
            }
            if (extra instanceof Loadable) {
                Loadable loadable = (Loadable) extra;
                // Music and download flags are set for every Loadable, whether loading or not.
                item.setHasMusic(loadable.isNeedShowMusic());
                item.setNeedToDownload(loadable.isNeedDownload());
            }
            if (extra instanceof Persistent){
                Persistent persistent = (Persistent) extra;
                // A Persistent extra is attached only when it has been saved as a draft.
                if(persistent.hasBeenSaveAsDraft()) {
                    item.setPersistentItem(persistent);
                }
            }
            items.add(item);
        }
        return items;
    }

    @Override
    public RenderResult render(@NonNull RendererParams params) {
        UiElementInterface uiElement = params.getElement();
        // The active icon is resolved with the app theme context and no fallback drawable; the
        // feature id's name is passed as the last argument.
        ScrollBarToggle toggleButton = new ScrollBarToggle(context, bus,UiServiceUtil.getDrawable(uiElement.getIconId(),
                uiElement.getIconDrawable(), context),
                UiServiceUtil.getDrawable(uiElement.getActiveIconId(), null, AppUtil.getThemeContext()),
                params.getFeatureId().name());
        toggleButton.getToggleImageView().setContentDescription(uiElement.getDescriptionString(context));
        toggleButton.setHighlightChangable(false);
        // The toggle starts with the element's title.
        toggleButton.onScrollBarValueChanged(params.getElement().getTitleString(context), false);
        // The scroll bar gets the user action service from the camera environment of this context.
        RotateOptionImageScrollBar scrollBar = new RotateOptionImageScrollBar(context, bus, params.getFeatureId(),
                ActivityUtil.getCameraEnvironment(context).get(PlatformService.class).getService(UserActionService.class));
        // A view id of 0 means none is given, so the toggle keeps its own id.
        if (params.getElement() != null && params.getElement().getViewId() != 0) {
            int id = params.getElement().getViewId();
            toggleButton.setId(id);
            LogHelper.logValue("toggle setId is", id, TAG);
        }
        // The scroll bar has no items yet; setValueAndListener supplies them.
        return new RenderResult()
                .setView(toggleButton)
                .setChildView(scrollBar);
    }

    @Override
    public void setEnabled(@NonNull RenderResult renderResult, boolean isEnabled) {
    }

    @Override
    public boolean setValueAndListener(@NonNull RenderResult renderResult, @NonNull String currentValue,
                                       @NonNull UiElementInterface uiElement,
                                       @NonNull OnValueChangeListener onValueChangeListener) {
        ScrollBarToggle toggleButton = (ScrollBarToggle) renderResult.getView();
        RotateOptionImageScrollBar scrollBar = (RotateOptionImageScrollBar) renderResult.getChildView();
        // The value is set before the element check, so the bar receives it even when false is
        // returned.
        scrollBar.setValue(currentValue);
        if (uiElement instanceof FixedUiElementsInterface) {
            // Items are rebuilt from the children on every call.
            scrollBar.setData(getItems(renderResult.getFeatureId(), uiElement));
            scrollBar.setOnScrollBarChangeListener(new OnScrollBarChangedListener() {
                @Override
                public void onScrollBarValueChanged(String value, boolean needReset) {
                    // The chosen value is passed as both old and new value.
                    onValueChangeListener.onValueChanged(value, value);
                    if (needReset) {
                        // When needReset is set, the bar scrolls back to its current position
                        // after the change is reported.
                        scrollBar.scrollToCurrentPosition();
                    }
                }

                @Override
                public void onScrollBarHidden(boolean isHidden) {
                    toggleButton.onScrollBarHidden(isHidden);
                }

                @Override
                public void onScrollBarShown(boolean isVisible) {
                    // Scrolls to the current value each time the bar is shown, before the toggle
                    // is told.
                    scrollBar.scrollToCurrentPosition();
                    toggleButton.onScrollBarShown(isVisible);
                }
            });
            // A bar already on screen is scrolled to the current value now; otherwise
            // onScrollBarShown does it when the bar appears.
            if (scrollBar.isShown()) {
                scrollBar.scrollToCurrentPosition();
            }
            return true;
        }
        return false;
    }
}
