/*
 * Turns a ruler's decimal value into an int and reports it, together with the bar's trackIndex, to
 * the owning PortraitRangeValueScrollBar's value listener.
 */
package com.huawei.camera2.function.beauty;

import androidx.annotation.NonNull;

import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;

import java.math.BigDecimal;

final class PortraitRulerValueListener implements RulerSeekBar.OnRulerChangedListener {
    final PortraitRangeValueScrollBar scrollBar;

    PortraitRulerValueListener(PortraitRangeValueScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    @Override
    public final void onValueChanged(@NonNull BigDecimal newValue) {
        // Rounds to the nearest int through float, for example 2.5 becomes 3 and 2.4 becomes 2.
        int intVal = Math.round(newValue.floatValue());
        if (this.scrollBar.valueListener != null) {
            this.scrollBar.valueListener.onValueChanged(this.scrollBar.trackIndex, intVal);
        }
    }

    @Override
    public final void onValueChanged(String value){
    }
}
