package com.huawei.camera.ui.adjust;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal track of the camera1 beauty adjust page: the meiwo track, which lays out one item view
 * per entry of its adapter and lays them out again when the adapter's data changes.
 */
public class AdjustViewTrack extends com.huawei.camera2.function.meiwo.adjust.AdjustViewTrack {
    /**
     * Adds no behaviour of its own; both constructors only pass their arguments on to the meiwo
     * track.
     */
    public AdjustViewTrack(Context context) {
        super(context);
    }

    public AdjustViewTrack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
