/*
 * A RelativeLayout whose alpha is set per operator type. Its own AlphaConflictManager applies the
 * lowest alpha still requested across all types.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * AlphaConflictableRelativeLayout
 */

public class AlphaConflictableRelativeLayout extends RelativeLayout implements AlphaConflictable {
    /**
     * Each layout owns its manager, so requests made on one layout never change another layout's
     * alpha.
     */
    private AlphaConflictManager mAlphaConflictManager = new AlphaConflictManager();

    public AlphaConflictableRelativeLayout(Context context) {
        super(context);
    }

    public AlphaConflictableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaConflictableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AlphaConflictableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setAlphaValue(float alpha, int alphaOperatorType) {
        // The manager is passed this layout as the view whose alpha it sets.
        mAlphaConflictManager.setAlphaValue(this, alpha, alphaOperatorType);
    }
}
