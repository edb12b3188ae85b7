/*
 * Renders a feature as a single-line menu item whose child is a MenuGroupLayout page, headed by
 * the element's category string. setValueAndListener then shows the current value on the item. It
 * also swaps the page's appended content for the given content view under a title. It expects the
 * RenderResult made by render, whose view is a SingleLineMenuItem and whose child is a
 * MenuGroupLayout.
 */
package com.huawei.camera2.uiservice.renderer;

import shared.helper.text.util.LogHelper;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.menu.list.MenuGroupLayout;
import com.huawei.camera2.ui.menu.list.SettingMenuPageTitle;
import com.huawei.camera2.uiservice.util.UiServiceUtil;

/**
 * MenuGroupWrapper renderer class
 */
public class MenuGroupWrapperRenderer {
    private static final String TAG = MenuGroupWrapperRenderer.class.getSimpleName();

    private final Context context;

    MenuGroupWrapperRenderer(@NonNull Context context) {
        this.context = context;
    }

    public RenderResult render(@NonNull RendererParams params) {
        SingleLineMenuItem parentMenuItem = new SingleLineMenuItem(context);
        // The icon comes from the element's icon id or its icon drawable, resolved through
        // UiServiceUtil.
        parentMenuItem.setIcon(UiServiceUtil.getDrawable(params.getElement().getIconId(), params.getElement()
                .getIconDrawable(), context));
        parentMenuItem.setTitle(params.getElement().getTitleString(context));
        // A view id of 0 means none was given, so the item keeps its default id.
        if (params.getElement() != null && params.getElement().getViewId() != 0) {
            int viewId = params.getElement().getViewId();
            parentMenuItem.setId(viewId);
            LogHelper.debugWithValue("firstLevelItem setId is", viewId, TAG);
        }
        MenuGroupLayout groupLayout = new MenuGroupLayout(context);
        // The header title is inflated from a layout and added as the group's head view, ahead of
        // any content.
        SettingMenuPageTitle title = (SettingMenuPageTitle) View.inflate(context, R.layout
                .setting_menu_page_title, null);
        title.setText(UiServiceUtil.getString(params.getElement().getCategoryId(), context));
        groupLayout.addHeadView(title);
        RenderResult result = new RenderResult();
        result.setView(parentMenuItem);
        result.setChildView(groupLayout);
        return result;
    }

    public boolean setValueAndListener(@NonNull RenderResult result, @NonNull UiElementInterface element,
                                                   String defaultValue, View contentView) {
        SingleLineMenuItem paramMenuItem = result.getView();
        paramMenuItem.setCurrentValue(defaultValue);
        MenuGroupLayout groupLayout = result.getChildView();
        // Clears views appended by earlier calls, while keeping contentView itself. Without this,
        // repeated calls would stack duplicate content.
        groupLayout.removeAllAppendViewsExcept(contentView);
        FeatureId paramModeId = result.getFeatureId();
        String title;
        // The video, slow-motion, twins-video and AI-tracking resolution features share one
        // generic resolution title. Photo resolution has its own title, and every other feature
        // uses the element's title.
        if (paramModeId == FeatureId.VIDEO_RESOLUTION || paramModeId == FeatureId.SLOW_MOTION_RESOLUTION
                || paramModeId == FeatureId.TWINS_VIDEO_RESOLUTION || paramModeId == FeatureId.AI_TRACKING_RESOLUTION) {
            title = context.getResources().getString(R.string.menu_item_title_resolution);
        } else if (paramModeId == FeatureId.PHOTO_RESOLUTION) {
            title = context.getResources().getString(R.string.photo_resolution_title);
        } else {
            title = element.getTitleString(context);
        }
        groupLayout.addContentView(contentView, title);
        return true;
    }
}
