/*
 * Draws the AI-tracking overlay and turns two-finger pinches into zoom ratio changes. onDraw
 * copies the rectangles held by TrackViewBase. Depending on whether the presenter is tracking and
 * on how many rectangles there are, it draws a fixed-size corner box per rectangle, a bare centre
 * cross, one fading crosshair box at the preview centre, or a compact crosshair box on each
 * target. The sizes are converted from dp once, when the class loads. onTouch sends two-finger
 * events to the ScaleGestureDetector while tracking and passes lone ACTION_UP events to the
 * presenter, sharing the scaling flag with the scale callbacks.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.huawei.camera2.function.aitrackingservice.MelteZoPresenter;
import com.huawei.camera2.function.smartassistant.SmartAssistantUtils;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ShadowUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.Consumer;

public final class MelteZoView extends TrackViewBase implements ScaleGestureDetector.OnScaleGestureListener {
    private static final int boxHeight;
    private static final int boxSize;
    private static final int boxWidth;
    private static final float cornerRadius;
    private static final int cornerLength;
    private static final int cornerLengthNarrow;
    private static final int cornerLengthWide;
    private static final int crossHalfLength;
    private static final float crossStroke;
    private static final int crossSizeWide;
    private static final int strokeWidth;
    private Handler handler;
    /**
     * Set when a pinch begins. onTouch checks it to ignore the ACTION_UP that follows a pinch, so
     * the release is not treated as a tap, and then clears it.
     */
    private boolean scaling;
    private ScaleGestureDetector scaleDetector;

    static {
        cornerLength = AppUtil.dpToPixel(10);
        crossHalfLength = AppUtil.dpToPixel(7);
        crossStroke = AppUtil.dpToPixel(1.5F);
        boxSize = AppUtil.dpToPixel(40);
        crossSizeWide = AppUtil.dpToPixel(24);
        cornerRadius = AppUtil.dpToPixel(5);
        strokeWidth = AppUtil.dpToPixel(1.5F);
        cornerLengthWide = AppUtil.dpToPixel(20);
        cornerLengthNarrow = AppUtil.dpToPixel(10);
        // These are half-extents: drawCorners adds them to and subtracts them from the rectangle
        // centre. That gives a 210 by 280 dp box at orientation 0 or 180 and a 280 by 210 dp box
        // otherwise.
        boxWidth = AppUtil.dpToPixel(105);
        boxHeight = AppUtil.dpToPixel(140);
    }

    public MelteZoView(Context context, MelteZoPresenter presenter) {
        super(context, presenter, MelteZoPresenter.TrackType.AI_TRACKING);
        this.scaleDetector = null;
        this.handler = new Handler(Looper.getMainLooper());
        this.scaling = false;
        // The view starts hidden.
        this.setVisibility(View.GONE);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setPathEffect(new CornerPathEffect(cornerRadius));
        this.scaleDetector = new ScaleGestureDetector(context, this, this.handler);
        // 通过反射将缩放手势的最小跨度和跨度阈值置为0
        try {
            Field mMinSpan = ScaleGestureDetector.class.getDeclaredField("mMinSpan");
            mMinSpan.setAccessible(true);
            mMinSpan.set(this.scaleDetector, 0);
            Field mSpanSlop = ScaleGestureDetector.class.getDeclaredField("mSpanSlop");
            mSpanSlop.setAccessible(true);
            mSpanSlop.set(this.scaleDetector, 0);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.debug("a0$j", "error: " + e.toString());
        }

        // Only finger pinches drive zoom: stylus-button scaling and double-tap-drag quick scale
        // are switched off.
        this.scaleDetector.setStylusScaleEnabled(false);
        this.scaleDetector.setQuickScaleEnabled(false);

    }

    /**
     * Entry point for onDraw's tracking branch. It draws at full shadow alpha with the wide 20 dp
     * corner arms.
     */
    public static void drawAiBox(MelteZoView view, Canvas canvas, Rect rect) {
         view.drawCorners(255, canvas, rect, false);
    }

    /**
     * Draws four L-shaped corner marks whose arms are cornerSize long. While tracking, rect is
     * replaced by a fixed-size box around its own centre, in landscape proportions unless
     * orientation is 0 or 180, so the drawn size does not follow the target's size. Only the
     * shadow colour depends on alpha. The stroke width is set back to strokeWidth before drawing,
     * and with a null canvas the path is built but nothing is drawn.
     */
    private void drawCorners(int alpha, Canvas canvas, Rect rect, boolean compact) {
        if (this.presenter.isTracking()) {
            int orientation = this.presenter.getOrientation();
            rect = orientation != 0 && this.presenter.getOrientation() != 180
                    ? new Rect(rect.centerX() - boxHeight, rect.centerY() - boxWidth, rect.centerX() + boxHeight, rect.centerY() + boxWidth)
                    : new Rect(rect.centerX() - boxWidth, rect.centerY() - boxHeight, rect.centerX() + boxWidth, rect.centerY() + boxHeight);
        }

        int cornerSize = compact ? cornerLengthNarrow : cornerLengthWide;
        this.paint.setShadowLayer(2.0F, 0.0F, 0.0F, ShadowUtil.evaluateShadowColor(alpha, -1728053248));
        Path path = new Path();
        // Each moveTo starts a separate corner, so the corners are never joined. Each corner runs
        // from one arm end through the rect corner to the other arm end, so the CornerPathEffect
        // rounds its elbow.
        path.moveTo(rect.left, rect.top + cornerSize);
        path.lineTo(rect.left, rect.top);
        path.lineTo(rect.left + cornerSize, rect.top);
        path.moveTo(rect.right - cornerSize, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.top + cornerSize);
        path.moveTo(rect.right, rect.bottom - cornerSize);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.right - cornerSize, rect.bottom);
        path.moveTo(rect.left + cornerSize, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.lineTo(rect.left, rect.bottom - cornerSize);
        if (canvas != null) {
            this.paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, this.paint);
        }
    }

    /**
     * Draws a square of corner marks with side 2*halfSize around the centre, plus a cross at its
     * middle. In compact mode the centre moves 20 dp: up at orientation 0, down at 180, right at
     * 270, and left for any other value. Non-compact mode does not shift it. Example: compact at
     * 180 with centre (500, 800) draws around (500, 800 + dp(20)). The cross lines are drawn
     * without a null check, so canvas must be non-null.
     */
    private void drawCrosshair(int[] center, Canvas canvas, int alpha, int halfSize, boolean compact) {
        int centerX = center[0];
        int centerY = center[1];
        // 多目标时十字准星按方向偏移 20dp
        if (this.presenter.getOrientation() == 0) {
            centerY = center[1] - (compact ? AppUtil.dpToPixel(20) : 0);
        } else if (this.presenter.getOrientation() == 180) {
            centerY = center[1] + (compact ? AppUtil.dpToPixel(20) : 0);
        } else if (this.presenter.getOrientation() == 270) {
            centerX = center[0] + (compact ? AppUtil.dpToPixel(20) : 0);
        } else {
            centerX = center[0] - (compact ? AppUtil.dpToPixel(20) : 0);
        }

        Rect box = new Rect(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize);
        this.drawCorners(alpha, canvas, box, compact);
        int crossLength;
        if (compact) {
            crossLength = crossHalfLength;
        } else {
            crossLength = cornerLength;
        }

        // The cross is drawn opaque with the thin cross stroke. Afterwards the paint goes back to
        // the caller's alpha and the normal stroke, so the next rectangle in the same pass starts
        // from those values.
        this.paint.setAlpha(255);
        this.paint.setStrokeWidth(crossStroke);
        canvas.drawLine((float)(centerX - crossLength), (float)centerY, (float)(centerX + crossLength), (float)centerY, this.paint);
        canvas.drawLine((float)centerX, (float)(centerY - crossLength), (float)centerX, (float)(crossLength + centerY), this.paint);
        this.paint.setAlpha(alpha);
        this.paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.info("a0$j", "onDraw");
        // Nothing is drawn until trackRects has been set; drawing works on a copy of that list.
        if (this.trackRects != null) {
            ArrayList<Rect> list = new ArrayList<>(this.trackRects);
            if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
                Log.debug("a0$j", "draw " + list);
            }

            this.paint.setAlpha(255);
            Consumer<Rect> consumer;
            // Four cases. While tracking, each rectangle gets a fixed-size box. With no rectangles
            // there is a bare cross at the preview centre. With exactly one, a crosshair box at
            // the preview centre fades with the target's distance. With several, each target gets
            // a compact crosshair.
            if (this.presenter.isTracking()) {
                consumer = rect -> drawAiBox(this, canvas, rect);
            } else if (list.size() == 0) {
                // The preview centre: x is half the screen width, and y is half the preview height
                // when LandscapeUtil.isMainViewRotate90Acw is true, otherwise half the preview
                // width.
                int centerX = AppUtil.getScreenWidth() / 2;
                int centerY;
                if (LandscapeUtil.isMainViewRotate90Acw()) {
                    centerY = (int) SmartAssistantUtils.getPreviewHeight();
                } else {
                    centerY = (int) SmartAssistantUtils.getPreviewWidth();
                }
                centerY = (int)((float) centerY / 2.0F);
                // The empty case draws only the cross, with the thin stroke and 10 dp arms, and no
                // corner box.
                this.paint.setStrokeWidth(crossStroke);
                int halfLength = cornerLength;
                canvas.drawLine((float)(centerX - halfLength), (float)centerY, (float)(halfLength + centerX), (float)centerY, this.paint);
                canvas.drawLine((float)centerX, (float)(centerY - halfLength), (float)centerX, (float)(halfLength + centerY), this.paint);
                return;
            } else if (list.size() == 1) {
                Rect target = list.get(0);
                int centerX = AppUtil.getScreenWidth() / 2;
                int centerY;
                if (LandscapeUtil.isMainViewRotate90Acw()) {
                    centerY = (int) SmartAssistantUtils.getPreviewHeight();
                } else {
                    centerY = (int) SmartAssistantUtils.getPreviewWidth();
                }
                centerY = (int)((float) centerY / 2.0F);
                // Fades as the single target moves away from the centre and reaches 0 at
                // two-thirds of the half-width. For centreX=540 and an offset of 180,
                // 180/540*255*1.5 = 127, giving alpha 128. Past that point alpha stays at 0.
                int alphaX = Math.max(0, 255 - (int)((float)Math.abs(target.centerX() - centerX) / (float) centerX * 255.0F * 1.5F));
                int alphaY = Math.max(0, 255 - (int)((float)Math.abs(target.centerY() - centerY) / (float) centerY * 255.0F * 1.5F));
                // The smaller value wins, so the box stays visible only when the target is near
                // the centre on both axes. Example: alphaX 128 and alphaY 200 give 128.
                int alpha = Math.min(alphaX, alphaY);
                this.paint.setAlpha(alpha);
                int[] center = new int[]{centerX, centerY};
                // The paint alpha set just above makes the corners fade too, because drawCorners
                // itself only uses alpha for the shadow.
                this.drawCrosshair(center, canvas, alpha, boxSize, false);
                return;
            } else {
                // With several targets, each gets a compact box of half-size 24 dp at full alpha,
                // shifted 20 dp by drawCrosshair according to orientation.
                consumer = rect -> {
                    MelteZoView.this.drawCrosshair(new int[]{rect.centerX(), rect.centerY()}, canvas, 255, crossSizeWide, true);
                };
            }

            // Only the tracking and several-target branches reach this point; the empty and
            // single-target branches return after drawing.
            list.forEach(consumer);
        }
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        if (detector != null) {
            float delta = (detector.getCurrentSpan() - detector.getPreviousSpan()) / 25.0F;
            if (delta != 0.0F) {
                float ratio = this.presenter.getZoomRatio() + delta;
                float clamped = ratio;
                if (ratio > 3.0F) {
                    clamped = 3.0F;
                }

                ratio = clamped;
                if (clamped < 1.0F) {
                    ratio = 1.0F;
                }

                this.presenter.setZoomRatio(ratio);
            }
        }

        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.debug("a0$j", "onScaleBegin");
        this.scaling = true;
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        Log.debug("a0$j", "onScaleEnd");
        this.scaling = true;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event == null) {
            return false;
        } else if (this.presenter.isTracking() && this.scaleDetector != null && event.getPointerCount() == 2) {
            return this.scaleDetector.onTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() <= 1) {
                if (this.scaling) {
                    this.scaling = false;
                    return false;
                }

                this.presenter.handleTouchEvent(event);
            }

            return false;
        }
    }

}
