/*
 * Innermost ring of the pro menu, using level-0 geometry and its own layout.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;

/**
 * Level0 menu
 */
public class Level0ArcMenuGroup extends ArcMenuGroup {

    public Level0ArcMenuGroup(Context context, MenuPreference menuPreference) {
        super(context, menuPreference);
    }

    @Override
    protected int getMenuLevel() {
        return CircleUtil.LEVEL_0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_layout_pro_level0;
    }

    @Override
    protected void initItems() {
        super.initItems();
        mSelectArea.setVisibility(View.INVISIBLE);
        hideNextLevelMenu();
    }
}
