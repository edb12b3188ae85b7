/*
 * Gives the parent vertical seek bar render an OpticalSwitcherZoomBar created with the flag false.
 * Before returning the bar, it sets barHeight from the opticalswitch_optical_zoom_line_length
 * dimension.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.ui.element.OpticalSwitcherZoomBar;
import com.huawei.camera2.ui.element.ZoomVerticalBar;
import com.huawei.camera2.utils.AppUtil;

public class OpticalZoomBarRenderer extends VerticalSeekBarRenderer {

    private final Bus bus;

    public OpticalZoomBarRenderer(Bus bus, PlatformService platformService) {
        super(platformService);
        this.bus = bus;
    }

    @Override
    protected ZoomVerticalBar getZoomVerticalBar(Context context) {
        barHeight = AppUtil.getDimensionPixelSize(R.dimen.opticalswitch_optical_zoom_line_length);
        // The bus from the constructor is handed to the bar.
        return new OpticalSwitcherZoomBar(bus, context, false);
    }
}
