/*
 * An AntiColorImageView that passes setVisible calls to a VisibleConflictableImpl built around
 * this view. It also logs each anti-color event after the parent class has handled it. The
 * constructors only pass their arguments on to the parent.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;

public class FootBackground extends AntiColorImageView implements VisibleConflictable {
    /**
     * The helper holds this view, so visibility decisions are made by it rather than here.
     */
    private VisibleConflictableImpl visibleConflictableDelegate = new VisibleConflictableImpl(this);

    public FootBackground(Context context) {
        super(context);
    }

    public FootBackground(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FootBackground(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FootBackground(Context context,@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean setVisible(boolean btnVisible, int type) {
        return visibleConflictableDelegate.setVisible(btnVisible, type);
    }

    /**
     * Calls the parent's handling first, then adds only a debug log.
     */
    @Override
    protected void onAntiColorEvent(GlobalChangeEvent.AntiColorBackgroundEvent antiColorBackgroundEvent) {
        super.onAntiColorEvent(antiColorBackgroundEvent);
        Log.d("FootBackground", "onAntiColorEvent");
    }
}
