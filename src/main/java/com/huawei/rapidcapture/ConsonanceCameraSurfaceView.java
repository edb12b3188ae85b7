package com.huawei.rapidcapture;

import android.content.Context;
import android.util.AttributeSet;

public class ConsonanceCameraSurfaceView extends
        AbstractCameraSurfaceView {

    public ConsonanceCameraSurfaceView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public ConsonanceCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsonanceCameraSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected double getRatio() {
        // Approximately 4:3.
        return 1.333;
    }
}
