package com.huawei.camera2.uiservice.renderer;

import app.beauty.ModeRequestHelper;

import com.huawei.camera2.utils.MathUtil;

import java.util.List;

/**
 * {@code ListValueAdapter} converts a position in a list to or from function value, and widget value presents the position of the entry.
 */
final class ListValueAdapter implements RangeValueScrollBarRenderer.WidgetValueAdapter {

    final List values;

    ListValueAdapter(List values) {
        this.values = values;
    }

    @Override
    public final float getFunctionValueByWidgetValue(float widgetValue) {
        // Widget value is a list position, so it is rounded to the nearest entry index.
        int index = Math.round(widgetValue);
        if (index >= 0 && index < values.size()) {
            try {
                // Entries are expected to be numeric strings; a non-String entry makes the cast
                // throw.
                return Float.parseFloat((String) values.get(index));
            } catch (NumberFormatException e) {
                ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "), "RangeValueScrollBarRend");
            }
        }
        // Out-of-range positions and unparsable entries fall back to the index itself.
        return index;
    }

    @Override
    public final float getWidgetValueByFunctionValue(float functionValue) {
        int index = MathUtil.indexOf(values, functionValue);
        // A function value not found in the list maps to position 0.
        return index < 0 ? 0 : index;
    }

}
