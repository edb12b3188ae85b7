/*
 * Default edge treatment that draws every edge as a straight line out to its length, ignoring
 * center and interpolation.
 */
package app.shape;

import androidx.annotation.NonNull;

import com.google.android.material.shape.ShapePath;

public class EdgeTreatment {
    public void getEdgePath(float length, float center, float interpolation, @NonNull ShapePath shapePath) {
        shapePath.lineTo(length, 0.0f);
    }
}
