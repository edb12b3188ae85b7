/*
 * Corner size that adds a fixed offset to another corner size and never reports less than zero.
 * Nested instances are flattened at construction, so each evaluation makes a single call to the
 * innermost size.
 */
package app.shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AdditiveCornerSize implements CornerSize {
    private final CornerSize wrapped;
    private final float offset;

    public AdditiveCornerSize(float offset, @NonNull CornerSize wrapped) {
        // Unwraps chains so that offsets accumulate. Wrapping AdditiveCornerSize(2, base) with
        // offset 3 stores base with offset 5, so equality does not depend on how the sum was
        // built.
        while (wrapped instanceof AdditiveCornerSize) {
            AdditiveCornerSize inner = (AdditiveCornerSize) wrapped;
            wrapped = inner.wrapped;
            offset += inner.offset;
        }
        this.wrapped = wrapped;
        this.offset = offset;
    }

    @Override
    public float getCornerSize(@NonNull RectF bounds) {
        // Clamped at zero: a wrapped size of 4 with an offset of -6 gives 0, not -2.
        return Math.max(0.0f, this.wrapped.getCornerSize(bounds) + this.offset);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdditiveCornerSize)) {
            return false;
        }
        AdditiveCornerSize that = (AdditiveCornerSize) o;
        return this.wrapped.equals(that.wrapped) && this.offset == that.offset;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.wrapped, Float.valueOf(this.offset)});
    }
}
