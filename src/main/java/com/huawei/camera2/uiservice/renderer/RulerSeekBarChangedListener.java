/*
 * Handles a ruler seek bar's value changes. Each value goes to the value listener with a null old
 * value, and the paired toggle's text is updated with a title from the ValueConvertor. One
 * overload takes string values and the other takes decimals. Only the string path also ends an
 * activated slide on the captured view.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;


import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.AppUtil;

import java.math.BigDecimal;

final class RulerSeekBarChangedListener implements RulerSeekBar.OnRulerChangedListener {
    final RulerSeekBarRenderer renderer;
    final RendererInterface.OnValueChangeListener valueListener;
    final ScrollBarToggle toggle;
    final RulerSeekBar.ValueConvertor convertor;
    final View view;
    final RulerSeekBar seekBar;

    RulerSeekBarChangedListener(RulerSeekBarRenderer renderer, RendererInterface.OnValueChangeListener valueListener, ScrollBarToggle toggle, RulerSeekBar.ValueConvertor convertor, View view, RulerSeekBar seekBar) {
        this.renderer = renderer;
        this.valueListener = valueListener;
        this.toggle = toggle;
        this.convertor = convertor;
        this.view = view;
        this.seekBar = seekBar;
    }

    @Override
    public void onValueChanged(String value) {
        RulerSeekBarRenderer renderer = this.renderer;
        View view = this.view;
        // If the captured view is still activated, it is deactivated, its accessibility delegate
        // is reset through the renderer, and sliding ends before the value is passed on.
        if (view != null && view.isActivated()) {
            this.view.setActivated(false);
            RulerSeekBarRenderer.resetAccessibilityDelegate(renderer, this.view);
            this.seekBar.endSliding(false);
        }
        this.valueListener.onValueChanged(value, null);
        String displayString = this.convertor.getTitle(value);
        ScrollBarToggle scrollBarToggle = this.toggle;
        // SLOW_MOTION_FPS titles are passed through the renderer's formatWithX.
        if (scrollBarToggle.getFeatureId() == FeatureId.SLOW_MOTION_FPS) {
            displayString = renderer.formatWithX(displayString);
        }
        scrollBarToggle.onScrollBarValueChanged(displayString, true);
    }

    @Override
    public void onValueChanged(BigDecimal value) {
        // A null decimal is ignored, and neither the listener nor the toggle hears of it.
        if (value == null) {
            return;
        }
        // Goes through float, so BigDecimal 1.50 becomes 1.5f and is sent as "1.5". Digits beyond
        // float precision are lost.
        float number = value.floatValue();
        String valueStr = String.valueOf(number);
        this.valueListener.onValueChanged(valueStr, null);
        String displayString;
        ScrollBarToggle scrollBarToggle = this.toggle;
        // For BEAUTY_LEVEL and BACK_SKIN_SMOOTH, the toggle shows a fixed string resource instead
        // of the converted value.
        if (scrollBarToggle.getFeatureId() == FeatureId.BEAUTY_LEVEL || scrollBarToggle.getFeatureId() == FeatureId.BACK_SKIN_SMOOTH) {
            displayString = AppUtil.getString(2131887486);
        } else {
            displayString = this.convertor.getTitle(String.valueOf(number));
        }
        scrollBarToggle.onScrollBarValueChanged(displayString, true);
    }
}
