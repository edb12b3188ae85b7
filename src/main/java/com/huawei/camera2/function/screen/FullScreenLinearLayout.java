/*
 * A LinearLayout marked as notch compatible, built only through the context-and-attributes
 * constructor that XML inflation uses.
 */
package com.huawei.camera2.function.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.huawei.camera2.commonui.NotchCompatible;

/**
 * Full screen layout
 */
public class FullScreenLinearLayout extends LinearLayout implements NotchCompatible {
    public FullScreenLinearLayout(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Does nothing with the offset, so notch adaptation leaves this layout as inflated.
     */
    @Override
    public final void adaptLayoutForNotch(int offset) {
    }
}
