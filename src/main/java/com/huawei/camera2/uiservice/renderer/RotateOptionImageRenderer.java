/*
 * Builds the views for features shown as a scrollable row of option images: a ScrollBarToggle as
 * the primary view and a RotateOptionImageScrollBar as the secondary view. render creates both
 * views. setValueAndListener then sets the current value, rebuilds the bar's items from the parent
 * element's children, and links the bar, the toggle and the value listener through a
 * RotateOptionScrollListener. Each item can carry selectable, loading, music, download and
 * saved-draft state, read from the child element's extra object.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import app.mode22.UiFunctionUtil;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FixedUiElementsInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.extra.Loadable;
import com.huawei.camera2.api.plugin.function.impl.extra.Persistent;
import com.huawei.camera2.api.plugin.function.impl.extra.UnSelectable;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBarAdapter;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public final class RotateOptionImageRenderer implements RendererInterface {
    private final Context context;
    private final Bus bus;
    /**
     * Looked up once from platformService and handed to every scroll bar this renderer creates.
     */
    private final UserActionService userActionService;

    RotateOptionImageRenderer(Context context, Bus bus, PlatformService platformService) {
        this.context = context;
        this.bus = bus;
        userActionService = platformService.getService(UserActionService.class);
    }

    @Override
    public RendererItemInfo render(@NonNull RenderParams params) {
        UiElementInterface uiElement = params.getUiElement();

        // The normal icon may come from an id or a ready drawable, while the checked icon is
        // resolved from an id only, against the theme context.
        Drawable imageDrawable = UiFunctionUtil.resolveDrawable(context, uiElement.getIconId(), uiElement.getIconDrawable());
        Drawable checkedImageDrawable = UiFunctionUtil.resolveDrawable(AppUtil.getThemeContext(), uiElement.getActiveIconId(), null);
        ScrollBarToggle toggle = new ScrollBarToggle(context, bus, imageDrawable, checkedImageDrawable , params.getFeatureId().name());
        toggle.getToggleImageView().setContentDescription(uiElement.getDescriptionString(context));
        toggle.setHighlightChangable(false);
        // The toggle starts out labelled with the element's title.
        toggle.onScrollBarValueChanged(params.getUiElement().getTitleString(context), false);

        RotateOptionImageScrollBar bar = new RotateOptionImageScrollBar(context, bus, params.getFeatureId(), userActionService);
        // The toggle takes the element's view id only when it is non-zero; otherwise it keeps its
        // own id.
        if (params.getUiElement() != null && params.getUiElement().getViewId() != 0) {
            int id = params.getUiElement().getViewId();
            toggle.setId(id);
            androidx.activity.result.MessageLog.debugInt("toggle setId is", id, "H");
        }

        RendererItemInfo itemInfo = new RendererItemInfo();
        itemInfo.setPrimaryView(toggle);
        itemInfo.setSecondaryView(bar);

        return itemInfo;
    }

    /**
     * Leaves both views unchanged whatever the enabled flag is.
     */
    @Override
    public void setEnabled(@NonNull RendererItemInfo itemInfo, boolean isEnabled) {

    }

    /**
     * The item must come from this renderer's render, or the casts below throw. The bar's value is
     * set before the type check, so a parent that is not a FixedUiElementsInterface still updates
     * the value but gets no items or listener. In that case it returns false, which
     * applyRendererState logs.
     */
    @Override
    public boolean setValueAndListener(@NonNull RendererItemInfo itemInfo, @NonNull String value, @NonNull UiElementInterface parentElement, @NonNull RendererInterface.OnValueChangeListener valueListener) {
        ScrollBarToggle toggle = (ScrollBarToggle) itemInfo.getPrimaryView();
        RotateOptionImageScrollBar bar = (RotateOptionImageScrollBar) itemInfo.getSecondaryView();
        bar.setValue(value);
        if (!(parentElement instanceof FixedUiElementsInterface)) {
            return false;
        }
        FeatureId featureId = itemInfo.getFeatureId();
        List<UiElementInterface> elements = ((FixedUiElementsInterface) parentElement).getChildElements();
        ArrayList<RotateOptionImageScrollBarAdapter.Item> items = new ArrayList(10);
        // One item per child, kept in child order.
        for (UiElementInterface element : elements) {
            Context context = this.context;
            RotateOptionImageScrollBarAdapter.Item item = new RotateOptionImageScrollBarAdapter.Item(element.getValue(), element.getTitleString(context), UiFunctionUtil.resolveDrawable(context, element.getIconId(), element.getIconDrawable()), element.getIconUri());
            // For VLOG_TEMPLATE, an Integer extra is used as the landscape icon id.
            if (featureId == FeatureId.VLOG_TEMPLATE && (element.getExtra() instanceof Integer)) {
                Integer landScaleId = (Integer) element.getExtra();
                item.setLandscapeIconId(landScaleId);
            }
            item.setContentDescription(element.getDescriptionString(context));

            Object extra = element.getExtra();
            if (extra instanceof UnSelectable) {
                item.setSelectable(false);
            }

            // An item that is still loading is marked so and switches to finished when the
            // Loadable calls back.
            if (extra instanceof Loadable) {
                Loadable loadableData = (Loadable) extra;
                if (loadableData.isLoading()) {
                    item.setIsLoading();
                    loadableData.addOnLoadingFinishListener(item::setLoadingFinish);
                }
            }
            // Music and download flags are copied for every Loadable, whether it is loading or
            // not.
            if (extra instanceof Loadable) {
                Loadable loadable = (Loadable) extra;
                item.setHasMusic(loadable.isNeedShowMusic());
                item.setNeedToDownload(loadable.isNeedDownload());
            }
            if (extra instanceof Persistent) {
                Persistent persistent = (Persistent) extra;
                // A persistent extra is attached only once it has been saved as a draft.
                if (persistent.hasBeenSaveAsDraft()) {
                    item.setPersistentItem(persistent);
                }
            }
            items.add(item);
        }
        bar.setData(items);
        // Replaces any earlier listener with one bound to these exact views and this value
        // listener.
        bar.setOnScrollBarChangeListener(new RotateOptionScrollListener(valueListener, bar, toggle));
        // A hidden bar is not scrolled here; RotateOptionScrollListener scrolls it when it is next
        // shown.
        if (bar.isShown()) {
            bar.scrollToCurrentPosition();
        }
        return true;
    }
}
