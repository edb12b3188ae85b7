package com.huawei.himie.vision.watermark.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

/**
 * The watermark entry icon of the camera screen; it turns with the device orientation.
 */
public class WmIconView extends WmBaseIconView {
    @Keep
    public WmIconView(Context context) {
        super(context);
    }

    @Keep
    public WmIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
