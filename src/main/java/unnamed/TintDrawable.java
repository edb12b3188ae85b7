/*
 * Concrete drawable that draws nothing and ignores alpha and colour filter changes.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;

public final class TintDrawable extends AbstractTintDrawable {
    public final void draw(Canvas canvas) {
    }

    public final void setAlpha(int i) {
    }

    public final void setColorFilter(ColorFilter colorFilter) {
    }

    public final int getOpacity() {
        // Reports itself as translucent rather than opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
