/*
 * Builds a scrollable settings page: a list view with one row, and that row is a vertical holder
 * of content views, each placed after a plain divider or a group title chosen by its title. Header
 * views go above the list, outside the scroll. Views that implement SettingMenuItemInterface are
 * tracked, so an exit controller reaches each of them whether it is set before or after they
 * arrive. removeAllAppendViewsExcept strips the holder back to one view plus the separator tagged
 * with it.
 */
package com.huawei.camera2.ui.menu.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.CustomFlingListView;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.widget.ex.MenuExpandableView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * sub menu for a module or some features
 */

public class MenuGroupLayout extends LinearLayout implements MenuExpandableView, SettingMenuItemInterface {
    private static final String TAG = "FeatureGroupLayout";
    /**
     * Divider height in dp.
     */
    private static final int SIZE = 8;
    private SettingMenuPageTitle settingMenuPageTitle;

    /**
     * The single row the list scrolls; every content view, divider and title is added here.
     */
    private final LinearLayout lytContentHolder;

    /**
     * Items that receive the exit controller.
     */
    private List<SettingMenuItemInterface> listMenuItems = new ArrayList<>(10);

    private SettingMenuItemInterface.ExitSettingMenuControllerInterface exitSettingMenuController;

    /**
     * Shows the holder as its only row, or no rows when it is null. The same view is returned for
     * every call, so there are no distinct rows to recycle.
     */
    private static class CustomAdapter extends BaseAdapter {

        private View dataView;

        CustomAdapter(View dataView) {
            this.dataView = dataView;
        }

        @Override
        public int getCount() {
            return dataView == null ? 0 : 1;
        }

        @Override
        public Object getItem(int position) {
            return dataView;
        }

        @Override
        public long getItemId(int position) {
            return dataView == null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return dataView;
        }
    }

    public MenuGroupLayout(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        // The list fills this layout and draws no dividers, since separators are added to the
        // holder as views.
        CustomFlingListView mListView = new CustomFlingListView(context);
        mListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mListView.setDividerHeight(0);
        lytContentHolder = new LinearLayout(context);
        lytContentHolder.setOrientation(VERTICAL);
        // keep touch events from being split across children
        lytContentHolder.setMotionEventSplittingEnabled(false);
        mListView.setAdapter(new CustomAdapter(lytContentHolder));
        this.addView(mListView);
    }

    /**
     * The divider is tagged with the view that follows it, so removeAllAppendViewsExcept can keep
     * it with that view.
     */
    private void addDividorToHolder(View view) {
        View dividor = View.inflate(getContext(), R.layout.menu_item_separator, null);
        dividor.setTag(view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                AppUtil.dpToPixel(SIZE));
        lytContentHolder.addView(dividor, layoutParams);
    }

    /**
     * The title is upper-cased with the current locale and left unset when the locale is null. Its
     * own divider is hidden when it would be the first child. For the back-video and common titles
     * the text is hidden, and toDecreaseIfNumber may hide dividers as well.
     */
    private void addGroupTitleToHolder(View view, String title) {
        View titleContainer = View.inflate(getContext(), R.layout.ui_elements_group_title, null);
        UiModelManager.getInstance(getContext()).bindModel(titleContainer, HwResourceModel.class);
        TextView tvTitle = titleContainer.findViewById(R.id.item_name);
        Locale locale = getResources().getConfiguration().locale;
        if (locale != null) {
            tvTitle.setText(title.toUpperCase(locale));
        }
        View dividor = titleContainer.findViewById(R.id.dividor);
        dividor.setVisibility(lytContentHolder.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        titleContainer.setTag(view);
        if (lytContentHolder.getChildCount() > 0) {
            View rearView = lytContentHolder.getChildAt(lytContentHolder.getChildCount() - 1);
            if (title.equals(getContext().getString(R.string.setting_menu_back_video)) ||
                    title.equals(getContext().getString(R.string.setting_menu_common))) {
                tvTitle.setVisibility(View.GONE);
                toDecreaseIfNumber(view, title, rearView, dividor);
            }
        }
        lytContentHolder.addView(titleContainer);
    }

    private void removeMenuItemLayouts(SettingMenuItemInterface menuItemLayouts) {
        if (menuItemLayouts != null) {
            listMenuItems.remove(menuItemLayouts);
        }
    }

    /**
     * Gives newly added items the current controller, if one is set, so they match the earlier
     * ones.
     */
    private void setMenuItemLayouts(SettingMenuItemInterface... layouts) {
        if (layouts == null || layouts.length == 0) {
            return;
        }
        Collections.addAll(listMenuItems, layouts);

        if (exitSettingMenuController != null) {
            for (SettingMenuItemInterface settingMenuItemLayout : layouts) {
                settingMenuItemLayout.setExitSettingMenuController(exitSettingMenuController);
            }
        }
    }

    /**
     * Under the back-video title a SingleLineMenuItem loses its own divider, and when the previous
     * holder child is a SingleLineMenuItem the title's divider is hidden.
     */
    private void toDecreaseIfNumber(View view, String title, View rearView, View dividor) {
        if (view instanceof SingleLineMenuItem && title.equals(getContext().getString(R.string.setting_menu_back_video))) {
            ((SingleLineMenuItem) view).setDividerVisibility(false);
        }
        if (rearView != null && rearView instanceof SingleLineMenuItem) {
            dividor.setVisibility(View.GONE);
        }
    }

    @Override
    public void addContentView(View view, String title) {
        // Null views and views already in the holder are ignored, so repeat calls do not duplicate
        // rows.
        if (view == null) {
            return;
        }

        if (lytContentHolder.indexOfChild(view) != -1) {
            return;
        }

        // for Watermark resolution description
        if ("resolution_description".equals(view.getTag())) {
            // Drops the view if any holder child has the same tag, compared with == by reference.
            int num = lytContentHolder.getChildCount();
            for (int i = 0; i < num; i++) {
                View child = lytContentHolder.getChildAt(i);
                if (view.getTag() == child.getTag()) {
                    return;
                }
            }
        }

        // A blank title gives a plain divider, except before the first view, which gets no
        // separator. A Leica watermark title gets no separator at all.
        if (title == null || title.trim().length() <= 0) {
            if (lytContentHolder.getChildCount() > 0) {
                addDividorToHolder(view);
            } else {
                Log.debug(TAG, "addContentView not add contentView");
            }
        } else {
            // for watermark adaptation of Leica not add group title
            if (!title.equals(getContext().getString(R.string.setting_menu_leica_watermake))) {
                addGroupTitleToHolder(view, title);
            }
        }
        // Detached from any earlier parent first, since a view can have only one parent.
        UiUtil.removeParentView(view);
        lytContentHolder.addView(view);

        if (view instanceof SettingMenuItemInterface) {
            setMenuItemLayouts((SettingMenuItemInterface) view);
        }
    }

    /**
     * Head views go at index 0 of this layout, above the list, so they do not scroll with the
     * content; the latest page title added is kept.
     */
    public void addHeadView(View view) {
        this.addView(view, 0);

        if (view instanceof SettingMenuItemInterface) {
            setMenuItemLayouts((SettingMenuItemInterface) view);
        }
        if (view instanceof SettingMenuPageTitle) {
            settingMenuPageTitle = (SettingMenuPageTitle) view;
        }
    }

    public SettingMenuPageTitle getSettingMenuPageTitle() {
        return settingMenuPageTitle;
    }

    /**
     * Collects first and removes afterwards, because removing inside the index loop would shift
     * the indices. Both the kept view and any separator whose tag is that view are kept.
     */
    public void removeAllAppendViewsExcept(View exceptView) {
        ArrayList<View> cachedViews = new ArrayList<>(10);
        View child;
        for (int i = 0, count = lytContentHolder.getChildCount(); i < count; ++i) {
            child = lytContentHolder.getChildAt(i);
            if (exceptView == child || exceptView == child.getTag()) {
                continue;
            }
            cachedViews.add(child);
            if (child instanceof SettingMenuItemInterface) {
                removeMenuItemLayouts((SettingMenuItemInterface) child);
            }
        }
        for (View view : cachedViews) {
            lytContentHolder.removeView(view);
        }
    }

    /**
     * Stored for items added later and pushed to every item already tracked.
     */
    @Override
    public void setExitSettingMenuController(ExitSettingMenuControllerInterface exitSettingMenuController) {
        this.exitSettingMenuController = exitSettingMenuController;

        for (SettingMenuItemInterface settingMenuItemLayout : listMenuItems) {
            settingMenuItemLayout.setExitSettingMenuController(exitSettingMenuController);
        }
    }
}
