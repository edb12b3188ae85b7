/*
 * Shows a menu entry with the menu item's title on one line and the title of the preference's
 * current supported value on the other. updateView hides the entry when no supports exist, and
 * returns early when the current value has no matching support. The protected mTitle and mValue
 * views found in initView are written again by subclasses.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.ui.menu.AbstractMenuView;

public class ProTwoLineTextView extends AbstractMenuView {
    private static final String TAG = "CAMERA3_" + ProTwoLineTextView.class.getSimpleName();

    /**
     * Protected so that subclasses can fill the two lines with their own text.
     */
    protected TextView mTitle;
    protected TextView mValue;

    public ProTwoLineTextView(Context context, MenuPreference menuParameter) {
        super(context, menuParameter);
    }

    @Override
    protected View inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.pro_menu_two_lines_text_view, null);
    }

    @Override
    protected void updateView(View convertView, boolean needAnimation) {
        if (mSupports.size() < 1) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        int index = mMenuParameter.findIndexByValue(mMenuParameter.get());
        // findIndexByValue gives -1 for no match. That result, or an index past the list, skips
        // the update and keeps the old text.
        if (index == -1 || index >= mSupports.size()) {
            return;
        }
        Support support = mSupports.get(index);

        // Placeholder text used when the preference has no menu item.
        String title = "NULL Title";
        MenuItem item = mMenuParameter.getMenuItem();
        if (item != null) {
            title = item.getTitle();
        }

        if (mTitle != null) {
            mTitle.setText(title);
        }
        if (mValue != null) {
            mValue.setText(support.getTitle());
        }
    }

    @Override
    protected void initView(View convertView) {
        mTitle = (TextView) convertView.findViewById(R.id.title);
        mValue = (TextView) convertView.findViewById(R.id.value);
    }

}
