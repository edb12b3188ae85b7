package com.huawei.camera2.uiservice.renderer;

/**
 * {@code StepValueAdapter} offers a widget value the same as function value, and widget value will be a float with any step that you set.
 */
final class StepValueAdapter implements RangeValueScrollBarRenderer.WidgetValueAdapter {

    final float step;

    StepValueAdapter(float step) {
        this.step = step;
    }

    @Override
    public final float getFunctionValueByWidgetValue(float widgetValue) {
        // Snaps to the nearest multiple of step, e.g. step 0.5 turns 1.3 into 1.0 and 1.26 into
        // 1.5. A step of zero yields NaN.
        return step * Math.round(widgetValue / step);
    }

    @Override
    public final float getWidgetValueByFunctionValue(float functionValue) {
        // Same snapping as the other direction, so a round trip through both methods is stable
        // once a value sits on the grid.
        return step * Math.round(functionValue / step);
    }

}
