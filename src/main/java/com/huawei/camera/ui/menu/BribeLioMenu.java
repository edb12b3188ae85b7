/*
 * Menu item view that inflates a fixed layout and puts the title of the inherited menu parameter's
 * menu item into that layout's title text.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;

public class BribeLioMenu extends AbstractMenuView {
    public BribeLioMenu(Context context, MenuPreference menuPreference) {
        super(context, menuPreference);
    }

    @Override
    protected View inflate(Context context) {
        return LayoutInflater.from(context).inflate(2130903103, null);
    }

    @Override
    protected void updateView(View view, boolean isDirty) {

    }

    @Override
    protected void initView(View view) {

        TextView title = (TextView) view.findViewById(R.id.menu_item_title);
        String titleStr = mMenuParameter.getMenuItem().getTitle();
        title.setText(titleStr);
        // The title is also set as the view's content description, so accessibility services
        // announce the row by its title.
        view.setContentDescription(titleStr);
    }
}
