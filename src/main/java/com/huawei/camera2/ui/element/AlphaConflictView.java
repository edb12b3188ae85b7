package com.huawei.camera2.ui.element;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * AlphaConflictView can set alpha by passing the ALPHA_OPERATOR_TYPE.
 * The alpha of the view is the minimum of alphas of all ALPHA_OPERATOR_TYPE.
 * @see AlphaConflictManager
 */

public abstract class AlphaConflictView extends View implements AlphaConflictable {
    /**
     * Each view has its own manager, so operator types do not interact across views. The final
     * alpha is the minimum over the types set on this view.
     */
    private AlphaConflictManager mAlphaConflictManager = new AlphaConflictManager();

    public AlphaConflictView(Context context) {
        super(context);
    }

    public AlphaConflictView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaConflictView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAlphaValue(float alpha, int alphaOperatorType) {
        // Set alpha through this method instead of setAlpha directly. Otherwise the next call here
        // overrides the direct value with the stored minimum.
        mAlphaConflictManager.setAlphaValue(this, alpha, alphaOperatorType);
    }
}
