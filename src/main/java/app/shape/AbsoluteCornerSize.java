/*
 * Fixed corner size that returns the same stored value for any bounds. Value equality lets two
 * instances of equal size compare and hash alike.
 */
package app.shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class AbsoluteCornerSize implements CornerSize {
    private final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public float getCornerSize(@NonNull RectF bounds) {
        // Bounds are ignored, so the corner keeps one pixel size on any shape.
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbsoluteCornerSize)) {
            return false;
        }
        AbsoluteCornerSize that = (AbsoluteCornerSize) o;
        return this.size == that.size;
    }

    @Override
    public int hashCode() {
        // The hash comes from the size alone, the only field that equals compares.
        return Arrays.hashCode(new Object[]{Float.valueOf(this.size)});
    }
}
