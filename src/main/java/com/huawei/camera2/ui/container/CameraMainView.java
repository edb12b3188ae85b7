package com.huawei.camera2.ui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root layout of the camera's main screen: holds the main page and the views added beside it,
 * such as the side capture button.
 */
public class CameraMainView extends RelativeLayout {
    /**
     * Creates the view from xml.
     *
     * @param context context
     * @param attrs attributes
     */
    public CameraMainView(Context context, AttributeSet attrs) {
        // Only the xml constructor exists, so this view can be inflated from a layout but not
        // built in code.
        super(context, attrs);
    }
}
