/*
 * Shows a menu entry as the title of one supported value of its preference. updateView hides the
 * entry when there are no supports. It uses the index given through setSupportIndex when that
 * index is in range, and otherwise the index of the preference's current value. The text view is
 * found in initView, and nothing is written while it is null.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.ui.menu.AbstractMenuView;

public class ProSimpleTextView extends AbstractMenuView {
    private static final String TAG = "CAMERA3_" + ProSimpleTextView.class.getSimpleName();
    private TextView mText;
    /**
     * -1 until setSupportIndex is called; an out-of-range value falls back to the current-value
     * lookup.
     */
    private int mIndex = -1;

    public ProSimpleTextView(Context context, MenuPreference menuParameter) {
        super(context, menuParameter);
    }

    @Override
    protected View inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.pro_menu_simple_text_view, null);
    }

    @Override
    protected void updateView(View convertView, boolean needAnimation) {
        if (mSupports.size() < 1) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        int index = -1;
        if (mIndex >= 0 && mIndex < mSupports.size()) {
            index = mIndex;
        } else {
            index = mMenuParameter.findIndexByValue(mMenuParameter.get());
            // A looked-up index of -1 or one past the list leaves the text as it was. An in-range
            // fixed index is never checked here because it was already bounded above.
            if (index == -1 || index >= mSupports.size()) {
                return;
            }
        }
        Support support = mSupports.get(index);
        if (mText != null) {
            mText.setText(support.getTitle());
        }
    }

    @Override
    protected void initView(View convertView) {
        mText = (TextView) convertView.findViewById(R.id.menu_text);
    }

    @Override
    public void setSupportIndex(int index) {
        mIndex = index;
    }
}
