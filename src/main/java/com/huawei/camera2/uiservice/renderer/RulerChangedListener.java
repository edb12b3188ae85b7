/*
 * Relays ruler seek bar changes to an OnValueChangeListener and keeps a scroll bar toggle's
 * displayed value in step. String changes are reported and converted to a title for the toggle.
 * Without a toggle, the raw value goes to the RulerTabState registered for the feature.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.ui.container.modeswitch.model.ModeTitleConvertor;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;

import java.math.BigDecimal;

final class RulerChangedListener implements RulerSeekBar.OnRulerChangedListener {
    final FeatureId featureId;
    final RendererInterface.OnValueChangeListener listener;
    final ScrollBarToggle scrollBarToggle;
    final RulerSeekBar.ValueConvertor valueConvertor;

    RulerChangedListener(RendererInterface.OnValueChangeListener onValueChangeListener, ScrollBarToggle scrollBarToggle, ModeTitleConvertor modeTitleConvertor, FeatureId featureId) {
        this.listener = onValueChangeListener;
        this.scrollBarToggle = scrollBarToggle;
        this.valueConvertor = modeTitleConvertor;
        this.featureId = featureId;
    }

    @Override
    public final void onValueChanged(String value) {
        // The value is reported before any toggle update, and the report happens whether or not a
        // toggle or tab state exists.
        this.listener.onValueChanged(value, null);
        String title = this.valueConvertor.getTitle(value);
        if (this.scrollBarToggle != null) {
            this.scrollBarToggle.onScrollBarValueChanged(title, true);
        } else {
            // This path passes the raw value with false as the second argument, unlike the toggle
            // path, which passes the converted title with true.
            RulerTabState.findByFeature(this.featureId).ifPresent(new ScrollBarValueConsumer(value));
        }
    }

    /**
     * A decimal is reported as its float text, for example 2.8 becoming "2.8". A null decimal is
     * ignored, and without a toggle there is no RulerTabState fallback here.
     */
    @Override
    public final void onValueChanged(BigDecimal bigDecimal) {
        if (bigDecimal != null) {
            float fNumber = bigDecimal.floatValue();
            String key = String.valueOf(fNumber);
            this.listener.onValueChanged(key, null);
            if (this.scrollBarToggle != null) {
                this.scrollBarToggle.onScrollBarValueChanged(this.valueConvertor.getTitle(String.valueOf(fNumber)), true);
            }
        }
    }
}
