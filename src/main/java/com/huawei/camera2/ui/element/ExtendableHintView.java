package com.huawei.camera2.ui.element;

import android.graphics.drawable.Drawable;

/**
 * The composite preview hint view.
 */
public interface ExtendableHintView {
    /**
     * Add hint.
     *
     * @param drawable The drawable of hint.
     * @param text     The text of hint.
     */
    void addItem(Drawable drawable, String text);

    /**
     * reset.
     */
    void reset();

    /**
     * sendAccessibilityFocus.
     */
    void sendAccessibilityFocus();
}
