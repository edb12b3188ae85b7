/*
 * Base corner treatment whose getCornerPath receives a radius, an interpolation factor and a
 * ShapePath.
 */
package app.shape;

import androidx.annotation.NonNull;

import com.google.android.material.shape.ShapePath;

public class CornerTreatment {
    public void getCornerPath(float radius, float interpolation, @NonNull ShapePath shapePath) {
        throw null;
    }
}
