/*
 * Acts as a Consumer whose behaviour is fixed by the selector alone. It keeps no target, so the
 * accepted object itself is cast to the type that case needs, and a mismatched argument throws
 * ClassCastException.
 */
package com.huawei.camera2.commonui;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.element.drawable.unit.VoiceDrawable;

import boottime.HardBootTracker;

import app.timing.FrameTimings;

import java.util.function.Consumer;

public final class ConsumerRouter implements Consumer {
    public final int selector;

    public ConsumerRouter(int selector) {
        this.selector = selector;
    }

    @Override
    public final void accept(Object o) {
        switch (selector) {
            case 0:
                ((Drawable) o).invalidateSelf();
                break;
            case 1:
                HardBootTracker.applyPreviewTimes((FrameTimings) o);
                break;
            case 2:
                ((Moveable.Refresher) o).refresh();
                break;
            // Selectors 3 and above, and negatives, hand the value to BaseInnerDrawable as a
            // VoiceDrawable.
            default:
                BaseInnerDrawable.addVoiceUiCallback((VoiceDrawable) o);
                break;
        }
    }

}
