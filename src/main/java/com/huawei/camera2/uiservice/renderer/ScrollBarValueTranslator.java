/*
 * Turns a scroll bar's widget value into the localized decimal text shown on screen. It first maps
 * the value to a function value through the adapter, or uses it unchanged when the adapter is
 * null.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.ui.menu.item.scrollbar.RangeValueScrollBar;
import com.huawei.camera2.utils.LocalizeUtil;

public final class ScrollBarValueTranslator implements RangeValueScrollBar.ShownValueTranslator {
    public final RangeValueScrollBarRenderer.WidgetValueAdapter adapter;

    public ScrollBarValueTranslator(RangeValueScrollBarRenderer.WidgetValueAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String getShowValue(float widgetValue) {
        return LocalizeUtil.getLocalizeDecimal(this.adapter == null ? widgetValue
                : this.adapter.getFunctionValueByWidgetValue(widgetValue));
    }
}
