/*
 * Holds the drawing state for one face marker: its box, a stroke paint whose alpha is driven by
 * show and hide animators, and the time it was last shown. resetPaint sizes the stroke, corner
 * rounding and corner length from the box area relative to a preview area shared by all drawers,
 * and draw strokes four L-shaped corner marks. startShowAndHideAnimator starts the show fade when
 * no show time is set and, after a delay, the hide fade. The static preview area, maximum edge and
 * hide delay are shared by every instance, so setPreviewArea must come before setMaxRectEdge and
 * resetPaint for sizing to apply.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;

import androidx.appcompat.widget.RunnableById;

import com.huawei.camera.controller.AnimatorDispatchListener;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ShadowUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public final class FaceRectDrawer
{
    private static final float smallCornerRadius = AppUtil.dpToPixel(3);
    private static final float largeCornerRadius = AppUtil.dpToPixel(5);
    private static final float defaultStrokeWidth = AppUtil.dpToPixel(1.5f);
    private static final float minStrokeWidth = AppUtil.dpToPixel(1.0f);
    private static final float maxStrokeWidth = AppUtil.dpToPixel(1.5f);
    /**
     * While this is 0, resetPaint keeps the default paint and sets no corner length, so draw does
     * nothing.
     */
    private static int previewArea = 0;
    private static int maxRectEdge = 0;
    /**
     * Rewritten on each startShowAndHideAnimator call, so the last drawer examined sets it for
     * all.
     */
    private static int hideDelayMs = 3000;
    private static final int SHOW_ANIM_OFFSET = 150;

    private Rect rect;
    private Paint paint;
    private int alpha;
    /**
     * Starts at -1 so a new drawer reports an alpha change before its first draw.
     */
    private int lastAlpha = -1;
    /**
     * -1 or 0 means not shown yet.
     */
    private long lastShowTime = -1;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private int cornerLength;
    private boolean hidden;
    private boolean hideDisabled = false;
    private Handler handler = new Handler(HandlerThreadUtil.getLooper());
    private AnimationUpdateListener showUpdateListener = new AnimationUpdateListener(this, 0);
    private AnimatorDispatchListener hideUpdateListener = new AnimatorDispatchListener(this, 1);

    public FaceRectDrawer(int color, Rect rect)
    {
        this.rect = rect;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(defaultStrokeWidth);
        paint.setPathEffect(new CornerPathEffect(largeCornerRadius));
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Only builds the 0 to 255, 150 ms show animator; startShowAndHideAnimator starts it. The
        // hide animator fades 255 to 0 over 250 ms, the same window used in the timing math.
        startShowAnimator(0);
        hideAnimator = ValueAnimator.ofInt(255, 0);
        hideAnimator.setDuration(250);
        hideAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        hideAnimator.addUpdateListener(hideUpdateListener);
    }

    // Applies the animated alpha and marks the drawer hidden once it reaches 0
    public static void updateAlphaAndHidden(FaceRectDrawer drawer, ValueAnimator animator)
    {
        int value = drawer.alpha = (Integer) animator.getAnimatedValue();
        drawer.paint.setAlpha(value);
        drawer.hidden = drawer.alpha == 0;
    }

    /**
     * Same as updateAlphaAndHidden but leaves the hidden flag untouched.
     */
    public static void updateAlpha(FaceRectDrawer drawer, ValueAnimator animator)
    {
        int value = drawer.alpha = (Integer) animator.getAnimatedValue();
        drawer.paint.setAlpha(value);
    }

    @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public void draw(Canvas canvas)
    {
        if (rect != null && cornerLength != 0)
        {
            // isAlphaChanged compares against this recorded alpha; the shadow color follows it.
            lastAlpha = alpha;
            paint.setShadowLayer(2, 0, 0,
                    ShadowUtil.evaluateShadowColor(lastAlpha, 0x99000000));
            Path path = new Path();
            // Each corner gets two arms of cornerLength/4 pixels (integer division): a 100×80 box
            // gives cornerLength 80 and 20-pixel arms.
            path.moveTo(rect.left, rect.top + cornerLength / 4);
            path.lineTo(rect.left, rect.top);
            path.lineTo(rect.left + cornerLength / 4, rect.top);
            path.moveTo(rect.right - cornerLength / 4, rect.top);
            path.lineTo(rect.right, rect.top);
            path.lineTo(rect.right, rect.top + cornerLength / 4);
            path.moveTo(rect.right, rect.bottom - cornerLength / 4);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(rect.right - cornerLength / 4, rect.bottom);
            path.moveTo(rect.left + cornerLength / 4, rect.bottom);
            path.lineTo(rect.left, rect.bottom);
            path.lineTo(rect.left, rect.bottom - cornerLength / 4);
            if (canvas != null)
            {
                canvas.drawPath(path, paint);
            }
        }
    }

    public Rect getRect()
    {
        return rect;
    }

    public boolean isAlphaChanged()
    {
        return lastAlpha != alpha;
    }

    public boolean isHidden()
    {
        return hidden && alpha == 0 && lastAlpha == 0;
    }

    public static void startShowAndHideAnimator(FaceRectDrawer drawer)
    {
        // The delay is effectively infinite when face fade is configured off or this drawer has
        // hiding disabled; the subtraction below is done in long arithmetic, so it does not
        // overflow.
        hideDelayMs = !CustomConfigurationUtil.isFaceFadeDisabled() && !drawer.hideDisabled ? 3000 : Integer.MAX_VALUE;
        // A reset show time restarts the show fade from the current alpha, not from 0.
        if (drawer.lastShowTime <= 0)
        {
            Log.debug("k", "startShowAndHideAnimator: start show animator");
            drawer.startShowAnimator(drawer.alpha);
            drawer.showAnimator.cancel();
            drawer.showAnimator.start();
            drawer.lastShowTime = System.currentTimeMillis();
        }

        long currentTime = System.currentTimeMillis();
        float offsetTime = currentTime - drawer.lastShowTime - hideDelayMs;
        // Time past the delay is spread over 250 ms: with a 3000 ms delay, 3125 ms after showing
        // gives ratio 0.5 and tempAlpha 127. Only a result of 0, reached near 250 ms past the
        // delay, is used, forcing the paint transparent and setting hidden.
        float ratio = MathUtil.clamp(offsetTime / 250, 0, 1);
        int tempAlpha = (int) (255 * (1 - ratio));
        if (tempAlpha == 0)
        {
            drawer.paint.setAlpha(0);
            drawer.hidden = true;
        }

        // Starts the hide fade once the delay has passed, only while alpha is nonzero and the
        // animator is not already running.
        if (drawer.alpha != 0
                && (currentTime - drawer.lastShowTime - hideDelayMs) >= 0
                && !drawer.hideAnimator.isStarted())
        {
            Log.debug("k", "startShowAndHideAnimator: start hide animator");
            drawer.hideAnimator.cancel();
            drawer.hideAnimator.start();
        }
    }

    public static void setPreviewArea(int area)
    {
        // Non-positive areas are ignored, keeping an earlier valid area.
        if (area <= 0)
        {
            return;
        }
        previewArea = area;
    }

    /**
     * Needs a non-null rect once a preview area is set, since its sides are read. Corner length is
     * the shorter side; ratio is box area over preview area.
     */
    public void resetPaint()
    {
        if (previewArea <= 0)
        {
            Log.debug("k", "resetPaint: previewArea is 0, mpaint used the default setting");
        }
        else
        {
            cornerLength = (rect.width() > rect.height()) ? rect.height() : rect.width();
            double ratio = (double)(Math.abs(rect.right - rect.left) * Math.abs(rect.top - rect.bottom)) / previewArea;
            // Below 0.44 % the thinnest stroke and small rounding apply, from 4.91 % the thickest
            // and large rounding with corner length replaced by maxRectEdge when set. Between them
            // both scale linearly over the 0.0447 gap: ratio 0.02675 is halfway, giving 1.25 dp
            // stroke and 4 dp rounding.
            if (ratio < 0.0044)
            {
                paint.setStrokeWidth(minStrokeWidth);
                paint.setPathEffect(new CornerPathEffect(smallCornerRadius));
            }
            else if (ratio < 0.0491)
            {
                paint.setStrokeWidth((float)(Math.abs(ratio - 0.0044) / 0.0447
                        * (maxStrokeWidth - minStrokeWidth)) + minStrokeWidth);
                paint.setPathEffect(new CornerPathEffect((float)(Math.abs(ratio - 0.0044) / 0.0447
                        * (largeCornerRadius - smallCornerRadius)) + smallCornerRadius));
            }
            else
            {
                paint.setStrokeWidth(maxStrokeWidth);
                paint.setPathEffect(new CornerPathEffect(largeCornerRadius));
                if (maxRectEdge > 0)
                {
                    cornerLength = maxRectEdge;
                }
            }
        }

        handler.post(new RunnableById(this, 6));
    }

    public static void setMaxRectEdge()
    {
        if (previewArea <= 0)
        {
            Log.error("k", "setMaxRectEdge: previewArea <= 0");
            return;
        }
        // Edge of a square covering 4.91 % of the preview: area 1,000,000 gives maxArea 49,100 and
        // edge 221.
        int maxArea = (int) (previewArea * 0.0491);
        maxRectEdge = (int) Math.sqrt(maxArea);
    }

    public void clearHidden()
    {
        hidden = false;
    }

    public void setHideDisabled(boolean flag)
    {
        hideDisabled = flag;
    }

    public void resetShowTime()
    {
        lastShowTime = -1;
    }

    public void setRect(Rect rect)
    {
        // Ignored while hidden, so callers clear hidden first.
        if (!hidden)
        {
            this.rect = rect;
        }
    }

    private void startShowAnimator(int startAlpha)
    {
        showAnimator = ValueAnimator.ofInt(startAlpha, 255);
        showAnimator.setDuration(SHOW_ANIM_OFFSET);
        showAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        showAnimator.addUpdateListener(showUpdateListener);
    }
}
