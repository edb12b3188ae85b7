/*
 * Shows a menu entry as one icon chosen from the preference's supported values, and logs the
 * entry's title when it is tapped. updateView hides the entry when there are no supports. It then
 * picks an index from the preference's current value or from an index fixed through
 * setSupportIndex, and shows that support's icon. initView keeps the icon view and sends clicks to
 * getOnclickRunnable, which a subclass can override to change the action.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.ui.menu.AbstractMenuView;
import com.huawei.camera.util.Log;

public class ProSimpleImageView extends AbstractMenuView {
    private static final String TAG = "CAMERA3_" + ProSimpleImageView.class.getSimpleName();

    /**
     * Read once in the constructor; when true, the current value is used and mIndex is ignored.
     */
    private boolean mIsValueChangeable;
    /**
     * -1 means no fixed index; a value is set through setSupportIndex.
     */
    private int mIndex = -1;

    private Runnable mOnClickRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "SingleLineMenu clicked: " + mMenuParameter.getMenuItem().getTitle());
        }
    };
    private ImageView mIcon;

    public ProSimpleImageView(Context context, MenuPreference menuParameter) {
        super(context, menuParameter);
        mIsValueChangeable = menuParameter.getCanChangeValue();
    }

    @Override
    protected View inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.pro_menu_single_line_view, null);
    }

    @Override
    protected void updateView(View convertView, boolean needAnimation) {
        if (mSupports.size() < 1) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        int index = -1;
        // Entries whose value can change follow the current value. The others use mIndex when it
        // is in range and otherwise look up the current value. Example: with 3 supports and mIndex
        // 5, the lookup branch runs.
        if (mIsValueChangeable) {
            index = mMenuParameter.findIndexByValue(mMenuParameter.get());
        } else if (mIndex >= 0 && mIndex < mSupports.size()) {
            index = mIndex;
        } else {
            index = mMenuParameter.findIndexByValue(mMenuParameter.get());
        }
        // A lookup result of -1 or an index past the list skips the update, so the previous icon
        // stays.
        if (index != -1 && index < mSupports.size()) {
            Support support = mSupports.get(index);
            int icon = support.getIcon();
            // A support with no icon of its own (0) uses the menu item's icon instead.
            if (icon == 0) {
                icon = mMenuParameter.getMenuItem().getIcon();
            }
            if (mIcon != null) {
                mIcon.setImageResource(icon);
            }
        }
    }

    @Override
    public void setSupportIndex(int index) {
        mIndex = index;
    }

    @Override
    protected void initView(View convertView) {
        mIcon = (ImageView) convertView.findViewById(R.id.mode_icon);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched on each click so that an override takes effect; a null runnable makes
                // the click do nothing.
                Runnable runnable = getOnclickRunnable();
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    protected Runnable getOnclickRunnable() {
        return mOnClickRunnable;
    }
}
