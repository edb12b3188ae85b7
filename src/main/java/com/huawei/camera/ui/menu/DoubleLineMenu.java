/*
 * Shows a single-select menu entry in a two-line layout. The second line holds the menu item's
 * remark, and a description view shows the title of the support matching the parameter's current
 * value, refreshed on each updateView after the base class has run.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.util.Log;

public class DoubleLineMenu extends SimpleSingleLineMenu {
    private static final String TAG = "CAMERA3_" + DoubleLineMenu.class.getSimpleName();

    private TextView mValue;

    public DoubleLineMenu(Context context, MenuPreference mp) {
        super(context, mp);
    }

    @Override
    protected View inflate(Context context) {
        return LayoutInflater.from(context).inflate(2130903102, null);
    }

    @Override
    protected void updateView(View view, boolean fullScreen) {
        super.updateView(view, fullScreen);

        Log.d(TAG, "update view: " + mMenuParameter.getClass().getSimpleName());

        // Finds the index of the current value. A result outside the supports, such as -1 when the
        // value is not found, is logged and the description keeps its old text.
        int index = mMenuParameter.findIndexByValue(mMenuParameter.get());
        if (index < 0 || index >= mSupports.size()) {
            Log.e(TAG, "invalid index: " + index);
            return;
        }

        Support current = mSupports.get(index);

        String value = current.getTitle();
        // Skipped when the layout has no description view.
        if (mValue != null) {
            mValue.setText(value);
        }
        Log.i(TAG, "set value = " + value);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        TextView remark = (TextView) view.findViewById(R.id.menu_single_select_double_line_remark);
        remark.setText(mMenuParameter.getMenuItem().getRemark());

        // Cached so that updateView can refresh the text without looking it up again.
        mValue = (TextView) view.findViewById(R.id.menu_single_select_double_line_description);
    }
}
