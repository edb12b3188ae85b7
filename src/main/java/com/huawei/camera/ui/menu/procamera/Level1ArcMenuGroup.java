/*
 * Second ring of the pro menu: the shared arc group behaviour with level-1 radii, a 60-degree fan
 * and its own layout.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;

/**
 * Level1 menu
 */
public class Level1ArcMenuGroup extends ArcMenuGroup {

    public Level1ArcMenuGroup(Context context, MenuPreference menuPreference) {
        super(context, menuPreference);
    }

    @Override
    protected int getMenuLevel() {
        return CircleUtil.LEVEL_1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_layout_pro_level1;
    }

}
