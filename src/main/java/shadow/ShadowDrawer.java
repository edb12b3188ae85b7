/*
 * Paints soft shadows with gradients: drawCorner fills an arc with a radial gradient and drawEdge
 * fills a strip with a vertical linear one, each after applying the given matrix. setShadowColor
 * sets the three colors both use, and the static color and stop arrays are rewritten by every call
 * on any instance.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.ColorUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ShadowDrawer {
    private static final int[] edgeColors = new int[3];
    private static final float[] edgeStops = new float[]{0.0f, 0.5f, 1.0f};
    private static final int[] cornerColors = new int[4];
    private static final float[] cornerStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    private int endColor;
    private int midColor;
    private int startColor;
    private final Path cornerPath = new Path();
    private Paint clearPaint = new Paint();
    @NonNull
    private final Paint cornerPaint;
    @NonNull
    private final Paint edgePaint;
    @NonNull
    private final Paint shadowPaint = new Paint();

    public ShadowDrawer() {
        // setShadowColor only uses shadowPaint, which its field initializer creates before this
        // body runs.
        this.setShadowColor(-16777216);
        this.clearPaint.setColor(Color.TRANSPARENT);
        // DITHER_FLAG reduces banding in the gradients. edgePaint copies it along with the fill
        // style.
        this.cornerPaint = new Paint(Paint.DITHER_FLAG);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        this.edgePaint = new Paint(this.cornerPaint);
    }

    /**
     * A negative endAngle skips the wedge path, the inset and the clip, and reverses the colors
     * after the transparent stop to end, mid, start. Otherwise the caller's cornerBounds grows by
     * cornerRadius on every side.
     */
    public final void drawCorner(@NonNull Canvas canvas, @Nullable Matrix matrix, @NonNull RectF cornerBounds, int cornerRadius, float startAngle, float endAngle) {
        boolean bl = endAngle < 0.0f;
        Path path = this.cornerPath;
        int[] cornerColorsTemp = cornerColors;
        if (bl) {
            cornerColorsTemp[0] = 0;
            cornerColorsTemp[1] = this.endColor;
            cornerColorsTemp[2] = this.midColor;
            cornerColorsTemp[3] = this.startColor;
        } else {
            path.rewind();
            path.moveTo(cornerBounds.centerX(), cornerBounds.centerY());
            path.arcTo(cornerBounds, startAngle, endAngle);
            path.close();
            cornerBounds.inset(-cornerRadius, -cornerRadius);
            cornerColorsTemp[0] = 0;
            cornerColorsTemp[1] = this.startColor;
            cornerColorsTemp[2] = this.midColor;
            cornerColorsTemp[3] = this.endColor;
        }
        float cornerWidth = cornerBounds.width() / 2.0f;
        if (cornerWidth <= 0.0f) {
            return;
        }
        // The inner stops sit cornerRadius in from the edge and halfway from there to the edge:
        // width 40 and radius 8 give 1 - 8/20 = 0.6, so stops 0, 0.6, 0.8, 1.
        float newOffset = 1.0f - cornerRadius / cornerWidth;
        cornerStops[1] = newOffset;
        cornerStops[2] = newOffset + (1.0f - newOffset) / 2.0f;
        RadialGradient gradient = new RadialGradient(cornerBounds.centerX(), cornerBounds.centerY(), cornerWidth, cornerColorsTemp, cornerStops, Shader.TileMode.CLAMP);
        Paint cornerShadowPaint = this.cornerPaint;
        cornerShadowPaint.setShader(gradient);
        canvas.save();
        canvas.concat(matrix);
        // Scales vertically by height over width, 0.5 for bounds 40 wide and 20 high.
        canvas.scale(1.0f, cornerBounds.height() / cornerBounds.width());
        if (!bl) {
            // Clipping out the wedge keeps the shadow off the area inside the original arc.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, this.clearPaint);
        }
        canvas.drawArc(cornerBounds, startAngle, endAngle, true, cornerShadowPaint);
        canvas.restore();
    }

    /**
     * Raises the caller's edgeBounds top by cornerRadius and leaves the bottom where it was: top
     * 10, bottom 20, radius 4 give top 6, bottom 20. The gradient runs from endColor at the top to
     * startColor at the bottom.
     */
    public final void drawEdge(@NonNull Canvas canvas, @Nullable Matrix matrix, @NonNull RectF edgeBounds, int cornerRadius) {
        edgeBounds.bottom += (float)cornerRadius;
        edgeBounds.offset(0.0f, -((float)cornerRadius));
        int[] edgeColorsTemp = edgeColors;
        edgeColorsTemp[0] = this.endColor;
        edgeColorsTemp[1] = this.midColor;
        edgeColorsTemp[2] = this.startColor;
        Paint edgeShadowPaint = this.edgePaint;
        LinearGradient gradient = new LinearGradient(edgeBounds.left, edgeBounds.top, edgeBounds.left, edgeBounds.bottom, edgeColorsTemp, edgeStops, Shader.TileMode.CLAMP);
        edgeShadowPaint.setShader(gradient);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(edgeBounds, edgeShadowPaint);
        canvas.restore();
    }

    @NonNull
    public final Paint getShadowPaint() {
        return this.shadowPaint;
    }

    /**
     * Keeps the base color's RGB with alpha 68, 20 and 0 for start, mid and end; shadowPaint uses
     * the start color.
     */
    public final void setShadowColor(int shadowColor) {
        this.startColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        this.midColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        this.endColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        this.shadowPaint.setColor(this.startColor);
    }
}
