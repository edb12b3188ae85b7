/*
 * Holds one text detection result: a box, eight corner coordinates and a rotation angle. The
 * corners array is cloned on the way in and on the way out, while the Rect is kept as passed.
 */
package textrecognition;

import android.graphics.Rect;

public final class TextIndicatorData {

    private Rect rect;
    private int[] corners;
    private float angle;

    public TextIndicatorData(Rect rect, int[] corners, float angle) {
        this.rect = rect;
        this.corners = corners.clone();
        this.angle = angle;
    }

    public final float getAngle() {
        return this.angle;
    }

    public final int[] getCorners() {
        return this.corners.clone();
    }

    public final Rect getRect() {
        return this.rect;
    }
}
