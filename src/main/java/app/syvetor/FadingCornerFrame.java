/*
 * Paints the four corner brackets of a rectangle with a stroked, rounded, shadowed paint and fades
 * them out over time. The fade clock starts at the first draw. Each draw recomputes alpha from the
 * elapsed time and records whether it reached zero, which isFaded then reports to the owner.
 * setRect is ignored once the frame has faded, so resetFaded must be called first for the frame to
 * take a new rect.
 */
package app.syvetor;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ShadowUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

/**
 * the view will fade out after time
 */
public final class FadingCornerFrame {
    private static final float cornerRadius = AppUtil.dpToPixel(5);
    private static final float strokeWidth = AppUtil.dpToPixel(1.2f);
    private static int fadeDelay = 2000;
    private boolean faded;
    /**
     * The value -1 marks the clock as not started. resetFaded does not touch it, so a reused frame
     * keeps its original fade timing.
     */
    private long startTime = -1;
    private boolean fadeHeld = false;
    private Rect rect;
    private Paint paint;

    public FadingCornerFrame(int color, Rect rect) {
        this.rect = rect;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        paint.setColor(color);
    }

    // fadeDelay is a static field written from this instance method
    @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public final void draw(Canvas canvas) {
        if (rect == null) {
            return;
        }
        // 框在首次绘制2秒后开始渐隐，除非渐隐被禁用或被保持
        // The frame starts fading 2 seconds after the first draw, unless fading is disabled or held
        if (CustomConfigurationUtil.isFaceFadeDisabled() || fadeHeld) {
            fadeDelay = Integer.MAX_VALUE;
        } else {
            fadeDelay = 2000;
        }
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
        // alpha drops from 255 to 0 within 500 milliseconds
        // 透明度在500ms内从255减到0
        long alpha = (long) ((1.0f - MathUtil.clamp(
                ((System.currentTimeMillis() - startTime - fadeDelay) / 500.0f), 0.0f, 1.0f)) * 255);
        faded = (alpha == 0);
        paint.setAlpha((int) alpha);
        // -1728053248 (0x99000000) is the base shadow color
        paint.setShadowLayer(2.0f, 0.0f, 0.0f, ShadowUtil.evaluateShadowColor((int) alpha, (-1728053248)));
        // corner brackets of the rect
        Path path = new Path();
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;
        // Each bracket arm is a quarter of its side, so a 100x60 rect gets 25 px horizontal and 15
        // px vertical arms. The arms are drawn as separate moveTo segments so the middle of each
        // side stays open.
        int quartHeight = rect.height() / 4;
        int quartWidth = rect.width() / 4;

        path.moveTo(left, top + quartHeight);
        path.lineTo(left, top);
        path.lineTo(left + quartWidth, top);
        path.moveTo(right - quartWidth, top);
        path.lineTo(right, top);
        path.lineTo(right, top + quartHeight);
        path.moveTo(right, bottom - quartHeight);
        path.lineTo(right, bottom);
        path.lineTo(right - quartWidth, bottom);
        path.moveTo(left + quartWidth, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, bottom - quartHeight);

        if (Objects.nonNull(canvas)) {
            canvas.drawPath(path, paint);
        }
    }

    public final boolean isFaded() {
        return faded;
    }

    public final Rect getRect() {
        return this.rect;
    }

    public final void releaseHold() {
        this.fadeHeld = false;
    }

    public final void resetFaded() {
        this.faded = false;
    }

    public final void setRect(Rect rect) {
        if (!this.faded) {
            this.rect = rect;
        }
    }
}
