/*
 * Callback for a button folding, or unfolding with an orientation and bounds.
 */
package com.huawei.camera.ui.element;

import android.graphics.Rect;

public interface ButtonEventListener {

    void onFold( );
    void onUnfold(int orientation, Rect button);
}
