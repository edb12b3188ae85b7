/*
 * Groups several MenuItemLayout cards into one multi-level menu and passes a single exit callback
 * to all of them. Register the cards with setMenuItemLayouts before calling setOnExitSelfCallback,
 * because the callback is applied only to cards already in the list.
 */
package com.huawei.camera2.ui.menu.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *Multi-level menu
 *多级菜单
 */


public class MultiMenuLayout extends LinearLayout {
    private List<MenuItemLayout> listMenus  = new ArrayList<>();

    public MultiMenuLayout(Context context) {
        super(context);
    }

    public MultiMenuLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiMenuLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiMenuLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * set MenuItemLayout list.
     * @param layouts of MenuItemLayout
     */
    public void setMenuItemLayouts(MenuItemLayout... layouts) {
        if (layouts == null || layouts.length == 0) {
            return;
        }
        // Appends to any cards already registered rather than replacing them; null or empty input
        // is ignored.
        Collections.addAll(listMenus, layouts);
    }

    /**
     * set MenuItemLayout callback.
     * @param onExitSelfCallback OnExitSelfCallback
     */
    public void setOnExitSelfCallback(MenuItemLayout.OnExitSelfCallback onExitSelfCallback) {
        if (listMenus.size() > 0) {
            // Cards registered after this call do not receive the callback.
            for (MenuItemLayout menu : listMenus) {
                menu.setOnExitSelfCallback(onExitSelfCallback);
            }
        }
    }
}
