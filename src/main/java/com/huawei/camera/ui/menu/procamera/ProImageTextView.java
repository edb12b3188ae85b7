/*
 * Pro menu entry that shows its current option either as an icon or, through the two-line text
 * view it extends, as title and value text. The choice is made per option, by the support that
 * matches the parameter's current value.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;

public class ProImageTextView extends ProTwoLineTextView {

    private ImageView mIcon;

    public ProImageTextView(Context context, MenuPreference menuPreference) {
        super(context, menuPreference);
    }

    @Override
    protected View inflate(Context context) {
        return LayoutInflater.from(context).inflate(
                R.layout.menu_layout_pro_image, null);
    }

    @Override
    protected void updateView(View view, boolean fullUpdate) {

        // The whole view is hidden when there are no options. A current value that is not found
        // among them leaves the rest of the view unchanged.
        if (mSupports.size() < 1) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        int supportIndex = mMenuParameter.findIndexByValue(mMenuParameter.get());
        if (supportIndex == -1 || supportIndex >= mSupports.size()) {
            return;
        }

        Support curSupport = mSupports.get(supportIndex);
        if (curSupport.isShowImageInParent()) {
            if (mTitle != null) {
                mTitle.setVisibility(View.GONE);
            }

            if (mValue != null) {
                mValue.setVisibility(View.GONE);
            }

            int icon = curSupport.getIcon();
            // An option without its own icon falls back to the menu item's icon.
            if (icon == 0) {
                icon = mMenuParameter.getMenuItem().getIcon();
            }

            if (mIcon != null) {
                mIcon.setImageResource(icon);
                mIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (mIcon != null) {
                mIcon.setVisibility(View.GONE);
            }

            if (mTitle != null) {
                mTitle.setVisibility(View.VISIBLE);
            }

            if (mValue != null) {
                mValue.setVisibility(View.VISIBLE);
            }

            // The parent class fills in the text form.
            super.updateView(view, fullUpdate);
        }

    }

    @Override
    protected void initView(View view) {
        // The parent sets up its views first. mIcon may be null if the layout has no menuIcon, and
        // updateView allows for that.
        super.initView(view);
        mIcon = (ImageView) view.findViewById(R.id.menuIcon);
    }
}
