/*
 * Interpolates between two Rects for a property animator by moving each edge linearly with the
 * fraction and truncating to int. Example: left 0 to 100 at fraction 0.25 gives 25, and top 10 to
 * 13 at fraction 0.5 gives 10 + 1 = 11.
 */
package com.huawei.camera.controller;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

final class RectEvaluator implements TypeEvaluator {
    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        Rect rect = (Rect) startValue;
        Rect rect2 = (Rect) endValue;
        Rect rect3 = new Rect();
        rect3.left = ((int) ((rect2.left - rect.left) * fraction)) + rect.left;
        rect3.top = ((int) ((rect2.top - rect.top) * fraction)) + rect.top;
        rect3.bottom = ((int) ((rect2.bottom - rect.bottom) * fraction)) + rect.bottom;
        rect3.right = ((int) ((rect2.right - rect.right) * fraction)) + rect.right;
        return rect3;
    }
}
