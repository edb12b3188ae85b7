/*
 * Extends the single-line row with a second text view showing the title of the support that
 * matches the parameter's current value. updateView lets the parent set visibility and the icon
 * first, then fills in the value text or hides the row. initView lets the parent set up the icon,
 * title and click handling before finding the value view.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.util.Log;

/**
 * display two TextView,one is title,the other is current value.
 */
public class SingleLineMenu extends SimpleSingleLineMenu {

    private static final String TAG = "CAMERA3_" + SingleLineMenu.class.getSimpleName();
    /**
     * Null until initView runs; updateView skips the text while it is null.
     */
    private TextView mValue;

    public SingleLineMenu(Context context, MenuPreference preference) {
        super(context, preference);
    }

    @Override
    protected void updateView(View view, boolean set2Device) {
        // The parent runs first, so its VISIBLE can then be overridden by the GONE below.
        super.updateView(view, set2Device);
        Log.d(TAG, "update view: " + mMenuParameter.getClass().getSimpleName());
        int index = mMenuParameter.findIndexByValue(mMenuParameter.get());
        // An index out of range logs an error and leaves the previous text in place.
        if (index >= 0 && index < mSupports.size()) {
            Support curSupport = mSupports.get(index);
            if (mMenuParameter.shouldHide()) {
                view.setVisibility(View.GONE);
            } else {
                String value = curSupport.getTitle();
                if (mValue != null) {
                    mValue.setText(value);
                }
                Log.i(TAG, "set value = " + value);
            }
        } else {
            Log.e(TAG, "invalid index: " + index);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mValue = (TextView) view.findViewById(R.id.item_menu_singleline_value);
    }
}
