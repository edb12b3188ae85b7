/*
 * Variant of the tip bar that builds a single toast view of the bottom toast type and puts it into
 * its own bottom content layout, so init binds and registers only that view.
 */
package com.huawei.camera2.ui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.ui.element.TipViewImpl;

public class TipAreaBottom extends TipArea {
    public TipAreaBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initBusTipViewImpl() {
        this.tipViewToast = new TipViewImpl(this.context, TipConfiguration.Type.TIP_TOAST_BOTTOM);
    }

    @Override
    public LinearLayout initContentLayout() {
        return (LinearLayout) findViewById(R.id.tip_bar_content_bottom);
    }
}
