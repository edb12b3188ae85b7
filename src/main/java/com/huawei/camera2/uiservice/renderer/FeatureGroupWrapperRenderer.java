/*
 * Builds a two-level menu entry for a feature group. The first level is a single-line item showing
 * the group's icon and title; the second is a layout headed by the group's category name. render
 * creates both views in one RenderResult. setValueAndListener later places one sub-item view in
 * the second level and shows the given title as the first level's current value. It casts the
 * result's view and child view back to the types render created, so it needs a result from render.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.IUiElement;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.menu.list.FeatureGroupLayout;
import com.huawei.camera2.ui.menu.list.SettingMenuPageTitle;
import com.huawei.camera2.uiservice.util.UiServiceUtil;

/**
 * Renders a feature group as a menu item with a second level menu
 */
public class FeatureGroupWrapperRenderer {
    private final Context context;

    FeatureGroupWrapperRenderer(Context context) {
        this.context = context;
    }

    public RenderResult render(RendererParams params) {
        SingleLineMenuItem firstLevelItem = new SingleLineMenuItem(context);
        firstLevelItem.setIcon(UiServiceUtil.getDrawable(
                params.getElement().getIconId(), context));
        firstLevelItem.setTitle(params.getElement().getTitleString(context));
        // The view id is applied only when it is nonzero; otherwise the item keeps its default id.
        if (params.getElement() != null && params.getElement().getViewId() != 0) {
            firstLevelItem.setId(params.getElement().getViewId());
        }

        FeatureGroupLayout secondLevelMenu = new FeatureGroupLayout(context);
        // The inflated header layout must be a SettingMenuPageTitle, or this cast fails.
        SettingMenuPageTitle title = (SettingMenuPageTitle)
                View.inflate(context, 2130968840, null);
        title.setText(UiServiceUtil.getString(
                params.getElement().getCategoryId(), context));
        secondLevelMenu.addHeadView(title);

        RenderResult result = new RenderResult();
        result.setView(firstLevelItem);
        result.setChildView(secondLevelMenu);

        return result;
    }

    /**
     * set the value .
     *
     * @param renderResult RenderResult
     * @param element      IUIElement
     * @param firstSubItemTitle titles
     * @param firstSubItemView subViews
     * @return set value result
     */
    public boolean setValueAndListener(@NonNull RenderResult renderResult,
                                       @NonNull IUiElement element,
                                       String firstSubItemTitle, View firstSubItemView) {
        SingleLineMenuItem firstLevelItem = (SingleLineMenuItem) renderResult.getView();
        firstLevelItem.setCurrentValue(firstSubItemTitle);
        FeatureGroupLayout secondLevelMenu = (FeatureGroupLayout) renderResult.getChildView();
        // This runs before addContentView so that earlier appended views, other than
        // firstSubItemView, are cleared when the value is set again.
        secondLevelMenu.removeAllAppendViewsExcept(firstSubItemView);
        String title;
        // Voice capture features get a null section title, so their sub-item is added without a
        // heading. Every other feature uses the element's own title.
        if (renderResult.getFeatureId() == FeatureId.VOICE_CAPTURE_MODE
                || renderResult.getFeatureId() == FeatureId.VOICE_CAPTURE_SWITCH) {
            title = null;
        } else {
            title = element.getTitleString(context);
        }
        secondLevelMenu.addContentView(firstSubItemView, title);
        return true;
    }
}
