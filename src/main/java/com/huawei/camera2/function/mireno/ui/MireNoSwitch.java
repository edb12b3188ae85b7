/*
 * Toggle menu row used as the voice capture enable switch; it exposes the inherited remark text
 * view and adjusts the title's layout after each layout pass.
 */
package com.huawei.camera2.function.mireno.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera2.ui.menu.item.SecondLevelToggleButtonMenuItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

public class MireNoSwitch extends SecondLevelToggleButtonMenuItem {
    public MireNoSwitch(Context context) {
        this(context, null);
    }

    public MireNoSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MireNoSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MireNoSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Exposes the inherited remark view so the menu can hide it.
     */
    public TextView getRemarkView() {
        return remark;
    }

    /**
     * After the normal layout, unless the product check passes on a non-tablet, the title gets
     * weight 1, wrap-content size and zero margins, so in a horizontal LinearLayout it takes the
     * spare width.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (ProductTypeUtil.isDocomoProduct() && (!AppUtil.isTabletProduct())) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.setMargins(0, 0, 0, 0);
        tvTitle.setLayoutParams(layoutParams);
    }
}
