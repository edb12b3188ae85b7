package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Conflictable layout for a custom tip, shown or hidden by calling show or hide.
 *
 * @see ConflictableLayout
 */
public class CustTipsLayout extends ConflictableLayout {
    public CustTipsLayout(Context context) {
        super(context);
    }

    /**
     * This constructor lets the layout be inflated from XML.
     */
    public CustTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustTipsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fixed priority of 1, compared against other Conflictable elements when they conflict.
     */
    @Override
    public int getPriority() {
        return 1;
    }
}
