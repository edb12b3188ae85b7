/*
 * A rotating image view whose visibility is shared among several callers: setVisible forwards to a
 * VisibleConflictableImpl built around this view, which keeps it hidden while any caller ID still
 * wants it hidden.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class VisibleConflictableRotateImageView extends RotateImageView implements VisibleConflictable {

    /**
     * Built with the single-argument helper constructor, so hiding sets the view to GONE rather
     * than INVISIBLE.
     */
    private VisibleConflictable mVisibleConflictableImpl;

    public VisibleConflictableRotateImageView(Context context) {
        super(context);
        mVisibleConflictableImpl = new VisibleConflictableImpl(this);
    }

    public VisibleConflictableRotateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mVisibleConflictableImpl = new VisibleConflictableImpl(this);
    }

    @Override
    public boolean setVisible(boolean visible, int id) {
        return mVisibleConflictableImpl.setVisible(visible, id);

    }

}
