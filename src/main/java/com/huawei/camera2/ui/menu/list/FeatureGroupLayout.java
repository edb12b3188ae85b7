/*
 * Builds the settings list as a vertical layout. Optional head views sit at the top of this
 * layout. Content views go into a vertical holder wrapped in a ScrollView, so only the content
 * scrolls. Each content view is preceded by either a group title layout or a plain divider, and
 * that separator is tagged with its view so removeAllAppendViewsExcept can keep the two together.
 * Any view that implements ISettingMenuItem is recorded in listMenuItems, and the exit controller
 * reaches recorded items whether it is set before or after they are added.
 */
package com.huawei.camera2.ui.menu.list;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.uiservice.widget.ex.ISettingExpandableView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * For the Settings list view of the Settings menu.
 */
public class FeatureGroupLayout extends LinearLayout implements ISettingMenuItem,
                                                                ISettingExpandableView {
    /**
     * Height in dp of the plain divider placed before an untitled content view; AppUtil.dpToPixel
     * converts it to pixels.
     */
    private static final int SIZE = 8;
    /**
     * List of settings to show the different layouts.
     */
    private List<ISettingMenuItem> listMenuItems = new ArrayList<ISettingMenuItem>();
    /**
     * Controller used to exit the settings menu.
     */
    private ISettingMenuItem.IExitSettingMenuController mExitSettingMenuController;
    /**
     * Vertical container inside the ScrollView that holds separators and content views in the
     * order they were added.
     */
    private final LinearLayout lytContentHolder;

    public FeatureGroupLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);

        ScrollView scrollView = new ScrollView(context);
        lytContentHolder = new LinearLayout(context);
        lytContentHolder.setOrientation(LinearLayout.VERTICAL);
        // With motion event splitting off, one multi-touch gesture is not dispatched to two menu
        // items at once.
        lytContentHolder.setMotionEventSplittingEnabled(false);
        scrollView.addView(lytContentHolder);
        addView(scrollView);
    }

    @Override
    public void setExitSettingMenuController(ISettingMenuItem.IExitSettingMenuController controller) {
        mExitSettingMenuController = controller;
        // Items added earlier get the new controller here; items added later get it in
        // setMenuItemLayouts.
        for (final ISettingMenuItem menu : listMenuItems) {
            menu.setExitSettingMenuController(controller);
        }
    }

    /**
     * Adds the title view to the selection popup window for displaying the title.
     * @param view the title view.
     */
    public void addHeadView(View view) {
        // Index 0 places the head view above the ScrollView, so it stays in place while the
        // content scrolls.
        addView(view, 0);
        if (view instanceof ISettingMenuItem) {
            setMenuItemLayouts((ISettingMenuItem) view);
        }
    }

    /**
     * show setting menu items.
     *
     * @param view The settings to be displayed.
     */
    @Override
    public void addContentView(View view, String title) {
        // A null view, or one already in the holder, is ignored, so adding the same view twice
        // duplicates neither it nor its separator.
        if (view == null || lytContentHolder.indexOfChild(view) != -1) {
            return;
        }
        // Show the title.
        if (title != null && title.trim().length() > 0) {
            View layout = View.inflate(getContext(), R.layout.lyt_setting_group_title, null);
            TextView textTitle = (TextView) layout.findViewById(R.id.tv_title);
            textTitle.setText(title);
            Util.setLKTypeFace(getContext(), textTitle);
            View divider = layout.findViewById(R.id.v_divider);
            // The first group in the holder gets no divider line above its title.
            divider.setVisibility(lytContentHolder.getChildCount() == 0 ? GONE : VISIBLE);
            // Tagging the separator with its content view lets removeAllAppendViewsExcept keep
            // both together.
            layout.setTag(view);
            if (lytContentHolder.getChildCount() > 0) {
                View lastView = lytContentHolder.getChildAt(lytContentHolder.getChildCount() - 1);
                // For the basic and smart groups that follow other entries, the title text is
                // hidden and only the divider remains. That divider is dropped as well when the
                // previous child is a SingleLineMenuItem.
                if (title.equals(getContext().getString(R.string.basic_setting))
                        || title.equals(getContext().getString(R.string.smart_setting))) {
                    textTitle.setVisibility(GONE);
                    if(view instanceof SingleLineMenuItem
                            && title.equals(getContext().getString(R.string.basic_setting))) {
                        ((SingleLineMenuItem)view).setDividerVisibility(false);
                    }
                    if (lastView != null && lastView instanceof SingleLineMenuItem) {
                        divider.setVisibility(GONE);
                    }
                }
            }
            lytContentHolder.addView(layout);
        } else if (lytContentHolder.getChildCount() > 0) {
            // An untitled view gets a divider only when something precedes it; the first untitled
            // view gets none.
            View divider = View.inflate(getContext(), R.layout.lyt_divider_menu, null);
            divider.setTag(view);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            AppUtil.dpToPixel(SIZE));
            lytContentHolder.addView(divider, layoutParams);
        }
        // This runs before addView, which throws IllegalStateException when the child still has a
        // parent.
        UIUtil.removeParentView(view);
        lytContentHolder.addView(view);
        if (view instanceof ISettingMenuItem) {
            setMenuItemLayouts((ISettingMenuItem) view);
        }
    }

    /**
     * Remove the titles and settings, except the given view and the views tagged with it.
     * @param except the view to keep
     */
    public void removeAllAppendViewsExcept(View except) {
        // Removal waits for a second loop because removing inside the index loop would shift later
        // children and skip some of them. With a null argument, children whose tag is null are
        // kept.
        List<View> needRemove = new ArrayList<View>();
        for (int i = 0, count = lytContentHolder.getChildCount(); i < count; i++) {
            View view = lytContentHolder.getChildAt(i);
            if (except != view && except != view.getTag()) {
                needRemove.add(view);
                if (view instanceof ISettingMenuItem) {
                    removeMenuItemLayouts((ISettingMenuItem) view);
                }
            }
        }
        for (View view : needRemove) {
            lytContentHolder.removeView(view);
        }
    }

    /**
     * Null or empty input does nothing. The controller is forwarded only once one has been set.
     */
    private void setMenuItemLayouts(ISettingMenuItem... object) {
        if (object == null || object.length == 0) {
            return;
        }

        // Register the items and pass on the exit controller.
        Collections.addAll(listMenuItems, object);
        if (mExitSettingMenuController != null) {
            for (ISettingMenuItem l : object) {
                l.setExitSettingMenuController(mExitSettingMenuController);
            }
        }
    }

    private void removeMenuItemLayouts(ISettingMenuItem object) {
        if (object != null) {
            // List.remove drops only the first matching entry.
            listMenuItems.remove(object);
        }
    }
}
