/*
 * Watermark category button strip that sizes and centres itself horizontally from camera dimension
 * resources.
 */
package com.huawei.camera.wm;

import android.content.Context;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.watermark.ui.watermarklib.WMCategoryListView;

public class CameraWMCategoryListView extends WMCategoryListView {

    public CameraWMCategoryListView(Context context) {
        super(context);
    }

    @Override
    public void setLayoutParams() {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                getContext().getResources().getDimensionPixelSize(R.dimen.wm_category_btns_width),
                getContext().getResources().getDimensionPixelSize(R.dimen.wm_category_btns_height));
        rl.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.wm_category_btns_margin_top);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(rl);
    }

    @Override
    public void setShowType() {
        // The base class reads this show type; this subclass always reports 1.
        mShowType = 1;
    }
}
