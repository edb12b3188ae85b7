/*
 * MenuItems is a titled group of MenuItem objects read from XML. Items are appended one at a time
 * through setMenuItem or merged in bulk from another group. Lookups by key or by parameter class
 * scan in insertion order and return the first match, or null when nothing matches.
 */
package com.huawei.camera.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.huawei.camera.R;
import com.huawei.camera.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuItems {
    private final String title;
    /**
     * Insertion order is kept, and both lookups stop at the first hit, so an earlier item wins
     * over a later duplicate.
     */
    private List<MenuItem> mItems = new ArrayList<MenuItem>();

    public MenuItems(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuCommon, 0, 0);
        title = ta.getString(R.styleable.MenuCommon_title);
        ta.recycle();
    }

    public void setMenuItem(MenuItem menuUiItem) {
        mItems.add(menuUiItem);
    }

    public String getTitle() {
        return title;
    }

    public List<MenuItem> getItems() {
        return mItems;
    }

    /**
     * Find menu item by key.
     *
     * @param key menu item key
     * @return menu item
     */
    public MenuItem findMenuItem(String key) {
        MenuItem item = null;
        if (!CollectionUtil.isEmptyCollection(mItems)) {
            for (MenuItem mi : mItems) {
                // Every stored item must have a non-null key, because its key is the receiver of
                // equals; a null argument simply matches nothing.
                if (mi.getKey().equals(key)) {
                    item = mi;
                    break;
                }
            }
        }
        return item;
    }

    /**
     * Find menu item by class.
     *
     * @param clazz menu item class
     * @return menu item
     */
    public MenuItem findMenuItemByClass(Class clazz) {
        MenuItem item = null;
        if (!CollectionUtil.isEmptyCollection(mItems)) {
            for (MenuItem mi : mItems) {
                // Every stored item must have a non-null parameter class, because that class is
                // dereferenced for each comparison.
                if (mi.getParameterClass().equals(clazz)) {
                    item = mi;
                    break;
                }
            }
        }
        return item;
    }

    /**
     * Add menu items.
     *
     * @param menuItems menu items
     */
    public void addMenuItems(MenuItems menuItems) {
        // Shares the same MenuItem objects rather than copies, and leaves the other group's list
        // unchanged.
        this.getItems().addAll(menuItems.getItems());
    }
}
