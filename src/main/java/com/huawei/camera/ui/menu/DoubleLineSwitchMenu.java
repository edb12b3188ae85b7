/*
 * Shows a switch menu entry in a two-line layout. It adds the menu item's remark under the switch
 * once at init time and leaves all update behavior to SwitchMenu.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;

public class DoubleLineSwitchMenu extends SwitchMenu {

    public DoubleLineSwitchMenu(Context context, MenuPreference mp) {
        super(context, mp);
    }

    @Override
    protected View inflate(Context context) {
        return LayoutInflater.from(context).inflate(2130903146, null);
    }

    @Override
    protected void updateView(View view, boolean fullScreen) {
        super.updateView(view, fullScreen);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The remark is set only here, so later updateView calls do not change it.
        TextView remark = (TextView) view.findViewById(R.id.menu_switch_double_line_remark);
        remark.setText(mMenuParameter.getMenuItem().getRemark());
    }
}
