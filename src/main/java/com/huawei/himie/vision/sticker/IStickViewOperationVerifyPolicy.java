/*
 * Default policy hooks for sticker view gestures. Rotation and scale checks accept every change,
 * while translation is limited by the view's mid point and layout bound. Implementers can override
 * any of the three defaults, and the translate hook returns the adjusted (dx, dy) as a Pair.
 */
package com.huawei.himie.vision.sticker;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.huawei.himie.vision.sticker.view.BaseStickerView;

public interface IStickViewOperationVerifyPolicy {
    @Keep
    default boolean isRotateValid(float angle, @NonNull BaseStickerView view, @NonNull float[] srcPoints, @NonNull float[] dstPoints) {
        return true;
    }

    @Keep
    default boolean isScaleValid(float scaleX, float scaleY, @NonNull BaseStickerView view, @NonNull float[] srcPoints, @NonNull float[] dstPoints) {
        return true;
    }

    // Clamps the translation so the sticker's mid point stays inside the layout bound.
    @Keep
    default Pair<Float, Float> onTranslateUpdate(float dx, float dy, @NonNull BaseStickerView view, @NonNull float[] points) {
        PointF midPoint = view.getMidPointF();
        RectF layoutBound = view.getStickerLayoutBound();
        // Each axis is clamped on its own, and only on the side the delta moves toward. With
        // midPoint.x 90, right 100 and dx 25, dx becomes 10, and a negative dx is checked only
        // against left.
        if(dx > 0f) {
            if(midPoint.x + dx > layoutBound.right) {
                dx = layoutBound.right - midPoint.x;
            }
        }
        else if(midPoint.x + dx < layoutBound.left) {
            dx = layoutBound.left - midPoint.x;
        }

        if(dy > 0f) {
            if(midPoint.y + dy > layoutBound.bottom) {
                dy = layoutBound.bottom - midPoint.y;
            }
        }
        else if(midPoint.y + dy < layoutBound.top) {
            dy = layoutBound.top - midPoint.y;
        }

        return new Pair<>(Float.valueOf(dx), Float.valueOf(dy));
    }
}
