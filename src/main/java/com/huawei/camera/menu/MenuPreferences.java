/*
 * MenuPreferences is a titled collection of MenuPreference entries built from XML. Entries are
 * added one by one, and findMenuPreferenceByKey returns the first entry whose key equals the given
 * key, or null.
 */
package com.huawei.camera.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.huawei.camera.R;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuPreferences {
    private final String title;
    /**
     * Created lazily on the first setMenuPreference, and null before that; the lookup treats null
     * as empty.
     */
    private List<MenuPreference> mMenuPreferences;

    public MenuPreferences(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuCommon, 0, 0);
        title = ta.getString(R.styleable.MenuCommon_title);
        ta.recycle();
    }

    public void setMenuPreference(MenuPreference menuPreference) {
        if (mMenuPreferences == null) {
            mMenuPreferences = new ArrayList<MenuPreference>();
        }
        mMenuPreferences.add(menuPreference);
    }

    /**
     * Find menu preference by key.
     *
     * @param key menu preference key
     * @return menu preference
     */
    public MenuPreference findMenuPreferenceByKey(String key) {
        MenuPreference menuInfo = null;
        // An empty key, or no stored preferences, returns null without scanning.
        if (!StringUtil.isEmptyString(key) && !CollectionUtil.isEmptyCollection(mMenuPreferences)) {
            for (MenuPreference mi : mMenuPreferences) {
                // The argument is the receiver of equals, so entries whose own key is null are
                // simply skipped.
                if (key.equals(mi.getKey())) {
                    menuInfo = mi;
                    break;
                }
            }
        }
        return menuInfo;
    }
}
