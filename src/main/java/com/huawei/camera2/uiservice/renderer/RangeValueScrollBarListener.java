package com.huawei.camera2.uiservice.renderer;

import diagnostics.ExceptionLogUtil;

import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.RangeValueScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.RendererInterface;

/**
 * range value scroll bar's listener
 *
 */
final class RangeValueScrollBarListener implements OnScrollBarChangedListener {
    final RangeValueScrollBarRenderer.WidgetValueAdapter adapter;
    final RendererInterface.OnValueChangeListener listener;
    final RangeValueScrollBar bar;
    final String title;
    final RangeValueScrollBar.ShownValueTranslator translator;
    final ScrollBarToggle toggle;
    private float lastValue;

    /**
     * Constructor.
     *
     * @param adapter     The value adapter which will return the result of scrollbar's value that changed.
     * @param listener    The value change listener of range value scroll bar.
     * @param bar         An instance of range value scroll bar.
     * @param title       The scrollbar's title.
     * @param translator  The translator use to creates a proper toast message based
     *                    at the given value on this scroll bar.
     * @param toggle      An instance of scroll bar toggle this scroll bar.
     */
    RangeValueScrollBarListener(RangeValueScrollBarRenderer.WidgetValueAdapter adapter,
                                RendererInterface.OnValueChangeListener listener, RangeValueScrollBar bar,
                                String title, ScrollBarValueTranslator translator, ScrollBarToggle toggle) {
        this.adapter = adapter;
        this.listener = listener;
        this.bar = bar;
        this.title = title;
        this.translator = translator;
        this.toggle = toggle;
        // Float.MIN_VALUE is the smallest positive float, not a negative value, so a first
        // function value of exactly that number would be treated as unchanged and skipped.
        this.lastValue = Float.MIN_VALUE;
    }

    @Override
    public void onScrollBarHidden(boolean fromTouch) {
        this.toggle.onScrollBarHidden(fromTouch);
    }

    @Override
    public void onScrollBarShown(boolean fromTouch) {
        this.toggle.onScrollBarShown(fromTouch);
    }

    @Override
    public void onScrollBarValueChanged(String value, boolean fromTouch) {
        float floatValue;
        try {
            // A value that cannot be parsed is logged and ignored, and lastValue is left as it
            // was.
            floatValue = Float.valueOf(value);
        } catch (NumberFormatException e) {
            ExceptionLogUtil.logException(e, new StringBuilder(" float parse exception "), "RangeValueScrollBarRend");
            return;
        }
        // Without an adapter the function value is the widget value, as in the renderer.
        float funcValue = this.adapter == null ? floatValue : this.adapter.getFunctionValueByWidgetValue(floatValue);
        // Repeated widget values that map to the same function value are dropped, so listeners and
        // the title update only on real changes.
        if (funcValue == this.lastValue) {
            return;
        }
        // Only touch-driven changes reach the value listener; programmatic changes still update
        // lastValue and the title.
        if (fromTouch) {
            String valueStr = String.valueOf(funcValue);
            this.listener.onValueChanged(valueStr, null);
        }
        this.lastValue = funcValue;

        // The title shows the translated widget value, not the function value.
        String scrollBarTitle = this.title + " " + this.translator.getShowValue(floatValue);
        this.bar.setTitle(scrollBarTitle);
        RangeValueScrollBar.ShownValueTranslator scrollBarValue = this.translator;
        String showValue = scrollBarValue.getShowValue(floatValue);
        this.toggle.onScrollBarValueChanged(showValue, fromTouch);
        this.toggle.getToggleImageView().setContentDescription(this.title);
    }
}
