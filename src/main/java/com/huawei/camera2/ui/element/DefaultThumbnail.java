package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The thumbnail image default view.
 */
public class DefaultThumbnail extends AntiColorImageView {

    /**
     * The constructor.
     *
     * @param context The context.
     */
    public DefaultThumbnail(Context context) {
        super(context);
    }

    /**
     * The constructor.
     *
     * @param context The context.
     * @param attrs   The attribute set.
     */
    public DefaultThumbnail(Context context, AttributeSet attrs) {
        // Used when the view is inflated from XML; all drawing behaviour comes from
        // AntiColorImageView.
        super(context, attrs);
    }
}
