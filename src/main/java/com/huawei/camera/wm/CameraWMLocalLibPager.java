/*
 * Transparent pager for the local watermark library that fills the parent's width and sits below a
 * fixed top margin. It ignores orientation changes.
 */
package com.huawei.camera.wm;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.watermark.ui.watermarklib.WMLocalLibPager;

public class CameraWMLocalLibPager extends WMLocalLibPager {

    public CameraWMLocalLibPager(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onOrientationChanged(int orientation) {
    }

    @Override
    public void setLayoutParams() {
        // The width matches the parent, the height wraps the pages, and the top margin and
        // horizontal centring place it below content above.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.pager_margin_top);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(rl);
    }
}
