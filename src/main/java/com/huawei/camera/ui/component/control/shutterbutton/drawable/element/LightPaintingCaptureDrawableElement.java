/*
 * Placeholder element for light painting: the constructor ignores its context, no states are
 * added, and start and stop do nothing.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

public class LightPaintingCaptureDrawableElement extends StateListDrawable implements DrawableElement {

    public LightPaintingCaptureDrawableElement(Context context) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
