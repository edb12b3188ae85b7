/*
 * An AntiColorImageView whose setVisible calls are handled by a VisibleConflictableImpl built
 * around this view; the constructors only pass their arguments to the parent.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class HeadBackground extends AntiColorImageView implements VisibleConflictable {
    /**
     * The delegate's result is returned unchanged from setVisible.
     */
    private VisibleConflictableImpl visibleConflictableDelegate = new VisibleConflictableImpl(this);

    public HeadBackground(Context context) {
        super(context);
    }

    public HeadBackground(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadBackground(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeadBackground(Context context,@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean setVisible(boolean btnVisible, int type) {
        return visibleConflictableDelegate.setVisible(btnVisible, type);
    }
}
