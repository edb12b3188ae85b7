/*
 * Builds a first-level settings menu row together with the group layout that holds its content.
 * createItem returns the row as the primary view and a MenuGroupLayout with a category header as
 * the secondary view. attachContent must then run on that same item info, because it casts both
 * views back. It shows the chosen child key on the row and places the content into the group under
 * a title picked by feature.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.menu.list.MenuGroupLayout;
import com.huawei.camera2.ui.menu.list.SettingMenuPageTitle;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;

import app.mode22.UiFunctionUtil;

public final class FirstLevelMenuRenderer {

    private final Context context;

    FirstLevelMenuRenderer(Context context) {
        this.context = context;
    }

    /**
     * The icon comes from the element's icon id, with its icon drawable as the fallback.
     */
    public final RendererItemInfo createItem(@NonNull RenderParams params) {
        SingleLineMenuItem firstLevelItem = new SingleLineMenuItem(context);
        firstLevelItem.setIcon(UiFunctionUtil.resolveDrawable(context, params.getUiElement().getIconId(), params.getUiElement().getIconDrawable()));
        firstLevelItem.setTitle(params.getUiElement().getTitleString(context));

        if (params.getUiElement() != null && params.getUiElement().getViewId() != 0) {
            int id = params.getUiElement().getViewId();
            firstLevelItem.setId(id);
            androidx.activity.result.MessageLog.debugInt("firstLevelItem setId is", id, "m");
        }

        MenuGroupLayout menuGroupLayout = new MenuGroupLayout(context);
        SettingMenuPageTitle title = (SettingMenuPageTitle) View.inflate(context, R.layout.context_setting_menu_title, null);
        int categoryId = params.getUiElement().getCategoryId();
        // With no category id or no context, the header text is set to null.
        title.setText(context == null || categoryId == 0 ? null : context.getString(categoryId));
        View labelView = title.findViewById(R.id.lable_label);
        int headerCategoryId = params.getUiElement().getCategoryId();
        // Long-pressing the header label shows a large preview with the settings header icon and
        // the category name.
        SuitableAgingInfo suitableAgingInfo = new SuitableAgingInfo(context,
                labelView,
                title.findViewById(R.id.lable_label).getResources().getDrawable(R.drawable.icon_activity_setting_header),
                context != null && headerCategoryId != 0 ? context.getString(headerCategoryId) : null,
                null);
        SuitableAgingUtil.showLargeAtLongPress(suitableAgingInfo);

        menuGroupLayout.addHeadView(title);

        RendererItemInfo firstLevelItemInfo = new RendererItemInfo();
        firstLevelItemInfo.setPrimaryView(firstLevelItem);
        firstLevelItemInfo.setSecondaryView(menuGroupLayout);
        return firstLevelItemInfo;
    }

    public final void attachContent(@NonNull RendererItemInfo firstLevelItemInfo,
                                    @NonNull UiElementInterface uiElementInterface, String childKey, View content) {

        // Shows the selected child key as the row's current value.
        SingleLineMenuItem firstLevelItem = (SingleLineMenuItem) firstLevelItemInfo.getPrimaryView();
        firstLevelItem.setCurrentValue(childKey);
        MenuGroupLayout menuGroupLayout = (MenuGroupLayout) firstLevelItemInfo.getSecondaryView();
        // Appended views other than the new content are dropped, so repeated calls leave only this
        // content in the group.
        menuGroupLayout.removeAllAppendViewsExcept(content);

        String title;
        FeatureId featureId = firstLevelItemInfo.getFeatureId();
        // All four video resolution features share the resolution title and photo resolution uses
        // the quality settings title; every other feature uses the element's own title.
        if (featureId == FeatureId.VIDEO_RESOLUTION || featureId == FeatureId.SLOW_MOTION_RESOLUTION
                || featureId == FeatureId.TWINS_VIDEO_RESOLUTION || featureId == FeatureId.AI_TRACKING_RESOLUTION) {
            title = context.getResources().getString(R.string.effect_ai_resolution);
        } else if (featureId == FeatureId.PHOTO_RESOLUTION) {
            title = context.getResources().getString(R.string.menu_quality_settings);
        } else {
            title = uiElementInterface.getTitleString(context);
        }
        menuGroupLayout.addContentView(content, title);
    }
}
