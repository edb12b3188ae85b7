/*
 * Corner size given as a fraction of the bounds height, so one instance scales with whatever shape
 * it is applied to. Equality and hashing use only the fraction.
 */
package app.shape;

import android.graphics.RectF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class RelativeCornerSize implements CornerSize {

    private final float percent;

    public RelativeCornerSize(@FloatRange(from = 0.0d, to = 1.0d) float percent) {
        this.percent = percent;
    }

    @Override
    public float getCornerSize(@NonNull RectF bounds) {
        // Only the height counts: percent 0.5 on a 100 by 40 rect gives 20, which is half the
        // height.
        return this.percent * bounds.height();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelativeCornerSize)) {
            return false;
        }
        RelativeCornerSize that = (RelativeCornerSize) o;
        return this.percent == that.percent;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.percent)});
    }
}
