/*
 * A relative layout for the burst count indicator that reports conflict priority 1 and always asks
 * to be shown.
 */
package com.huawei.camera2.mode.burst;

import android.content.Context;

import com.huawei.camera2.ui.element.ConflictableRelativeLayout;

public class BurstCountIndicatorLayout extends ConflictableRelativeLayout {
    public BurstCountIndicatorLayout(Context context) {
        super(context);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public boolean needShow() {
        return true;
    }
}
