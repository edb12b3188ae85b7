package com.huawei.camera2.ui.element.recordingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The VideoView that plays the video of a recorded gif in its review.
 */
public class GifVideoView extends VideoView {
    /**
     * Creates the view.
     *
     * @param context context
     */
    public GifVideoView(Context context) {
        super(context);
    }

    /**
     * Creates the view from xml.
     *
     * @param context context
     * @param attrs attributes
     */
    public GifVideoView(Context context, AttributeSet attrs) {
        // Layout inflation calls this two-argument constructor; without it the view cannot be
        // declared in xml.
        super(context, attrs);
    }
}
