/*
 * A second-level menu toggle row that adds a remark line and a divider to the parent toggle item.
 * initView inflates its own layout into this view, fills the inherited title and switch fields,
 * and sets the divider's first state from isChecked. setEnable dims the title and remark, and
 * setDividerVisibility later shows or hides the divider.
 */
package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Util;

/**
 * definition of SecondLevelToggleButtonMenuItem.
 */
public class SecondLevelToggleButtonMenuItem extends ToggleButtonMenuItem implements MenuItem {
    protected  TextView remark;
    private View divider;

    public SecondLevelToggleButtonMenuItem(Context context) {
        this(context, null);
    }

    public SecondLevelToggleButtonMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondLevelToggleButtonMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SecondLevelToggleButtonMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView() {
        // Inflates into this view and assigns the inherited tvTitle and switcher fields in place
        // of the parent's layout.
        LinearLayout layoutMenuItem = (LinearLayout) inflater.inflate(R.layout.menu_item_second_toggle_button, this);
        tvTitle = (TextView) layoutMenuItem.findViewById(R.id.ToggleButton_Name);
        remark = (TextView) layoutMenuItem.findViewById(R.id.remark);
        // The LK typeface is applied only when DM support is reported; otherwise both texts keep
        // the layout's font.
        if (CustomConfigurationUtil.isDMSupported()) {
            Util.setLKTypeFace(getContext(), tvTitle);
            Util.setLKTypeFace(getContext(), remark);
        }
        switcher = (Switch) layoutMenuItem.findViewById(R.id.ToggleButton_Switch);
        divider = findViewById(R.id.Divider);
        divider.setVisibility(isChecked() ? VISIBLE : GONE);
    }

    @Override
    public void setEnable(boolean enable, boolean needUpdateContentDescription) {
        // Until initView has set remark, this does nothing, including the parent's enable
        // handling.
        if (remark == null) {
            return;
        }
        super.setEnable(enable, needUpdateContentDescription);
        if (needUpdateContentDescription) {
            // Only when content description updates are asked for: enabled dims only the remark to
            // half, and disabled dims both title and remark to 0.3.
            if (enable) {
                remark.setAlpha(0.5f);
            } else {
                tvTitle.setAlpha(0.3f);
                remark.setAlpha(0.3f);
            }
        }
    }

    /**
     * remark is assigned in initView, so this must not run before initView.
     */
    public void setRemark(String text) {
        remark.setText(text);
    }

    @Override
    public void setDividerVisibility(boolean mDecorationShow) {
        // Guards against a call made before initView has found the divider.
        if (null != divider) {
            divider.setVisibility(mDecorationShow ? VISIBLE : GONE);
        }
    }
}
