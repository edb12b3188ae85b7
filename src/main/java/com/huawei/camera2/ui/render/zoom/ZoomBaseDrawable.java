/*
 * Base zoom-bar drawable that converts between the thumb's offset along the scale line and a zoom
 * value on a log2 scale, turns drags and pinch deltas into clamped zoom updates, and draws the
 * thumb. Touch callbacks record down and last coordinates and switch the bar's quick-response flag
 * on at down and off at up. handleDelta turns a delta into a target value, applies the sub-1x
 * snapping rule, vibrates when a big dot is crossed, and passes the value to updateZoomValue,
 * which clamps it and pushes it to the bar. scaleLineWidth is set by draw, onSizeChanged or
 * setCurrentValue and is the shared denominator for all offset math. The inner Thumb keeps its own
 * radius and fade state, which init or setOpenProgress must set before it is drawn or measured.
 */
package com.huawei.camera2.ui.render.zoom;

import app.mode22.TypefaceUtil;

import app.shortcut.AltProductUtil;

import app.camera.halffold.LogUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.CommandById;
import androidx.constraintlayout.solver.BuilderLog;

import com.huawei.camera.controller.CameraEnvUtil;
import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.ThumbCircleDrawInfo;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.container.curvearea.CurveBarLayout;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ShadowUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2.utils.ZoomScaleGestureUtil;

import zoom.ZoomCapabilityManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Zoom base draw <br>
 *
 */
public class ZoomBaseDrawable implements ZoomDrawableInterface {
    private static final int CIRCLE_DEGREE = 360;
    private static final int HALF_CIRCLE_DEGREE = 180;
    /**
     * Tolerance for snapping a computed zoom value to its two-decimal rounding in
     * offset2ZoomValue.
     */
    protected static final float ZOOM_EPSILON = 0.01f;
    /**
     * Passed to zoomBar.setCustomZoomQuickResponse on every up event; the value 1 below is passed
     * on every down event.
     */
    protected static final byte CUSTOM_ZOOM_QUICK_RESPONSE_END = 0;
    protected static final byte CUSTOM_ZOOM_QUICK_RESPONSE_START = 1;
    /**
     * ZoomBar Margin.
     */
    public static final float SCALE_LINE_MARGIN = AppUtil.dpToPixel(34.5f);
    private static final String TAG = ZoomBaseDrawable.class.getSimpleName();
    /**
     * Width of the scale line used in place of the real one when offset2ZoomValue runs before any
     * width has been set.
     */
    protected static final float EXPECT_WIDTH_BETWEEN_SMALL_DOT = AppUtil.dpToPixel(4);
    private static final float DEFAULT_ZOOM_OPEN_WIDTH = AppUtil.dpToPixel(240);
    private static final int SCALE_STATE = 2;
    private static final int ZOOM_POINT_COUNT = 2;
    /**
     * Number of decimal places kept when dividing widths to get the super macro icon's scale
     * factor.
     */
    private static final int DECIMAL_DIGITS = 10;
    private ZoomAnim zoomAnimation;
    /**
     * Boolean whether the event down in the current state.
     */
    protected boolean isDownInCurrentState = false;
    /**
     * currentZoomValue.
     */
    private float currentZoomValue;
    /**
     * Point x when action down.
     */
    protected float downX;
    /**
     * Point y when action down.
     */
    protected float downY;
    /**
     * Last event X offset.
     */
    protected float lastEventX = 0;
    /**
     * Last event Y offset.
     */
    protected float lastEventY = 0;
    /**
     * Position of the zoom thumb, which it's save the offset of the zoom thumb.
     */
    protected float currentOffset;
    /**
     * Zoom value before the scale gesture.
     */
    private float currentZoom;
    /**
     * fadeInOutProgress.
     */
    protected float fadeInOutProgress;
    /**
     * thumb.
     */
    protected Thumb thumb;
    protected ZoomBar zoomBar;
    protected ZoomDataManager zoomDataManager;
    /**
     * Update the scale line width when the size of the zoombar changes.
     */
    protected float scaleLineWidth = 0;
    /**
     * Vertical center.
     */
    protected float centerY;
    protected ZoomStateManager zoomStateManager;

    /**
     * construct ZoomBaseDrawable.
     *
     * @param zoomBar view
     * @param zoomAnimation zoom anim
     * @param zoomStateManager zoom state manager
     * @param zoomDataManager zoom DataManager
     */
    public ZoomBaseDrawable(ZoomBar zoomBar, ZoomStateManager zoomStateManager,
                     ZoomDataManager zoomDataManager, ZoomAnim zoomAnimation) {
        this.zoomBar = zoomBar;
        this.zoomAnimation = zoomAnimation;
        this.zoomDataManager = zoomDataManager;
        this.zoomStateManager = zoomStateManager;
        // The Thumb is built here but has no radius until its init or setOpenProgress runs.
        thumb = new Thumb(zoomBar);
    }

    /**
     * Static entry point that hides the flash options through the given drawable's zoomBar.
     */
    public static void hideFlashOptionsOnMove(ZoomBaseDrawable zoomBaseDrawable) {
        zoomBaseDrawable.runHideFlashOptionsOnMove();
    }

    public static void hideFlashOptionsOnDelta(ZoomBaseDrawable zoomBaseDrawable) {
        zoomBaseDrawable.runHideFlashOptionsOnDelta();
    }

    /**
     * draw text before.
     *
     * @param canvas canvas
     * @param x x
     * @param y y
     */
    protected static void drawTextPrepare(@NonNull Canvas canvas, float x, float y) {
        if (!AppUtil.isLayoutDirectionRtl()) {
            return;
        }
        // In right-to-left layouts, text is mirrored horizontally around (x, y) so it still reads
        // correctly inside a mirrored canvas; drawTextFinish must follow to restore the canvas.
        canvas.save();
        canvas.scale(-1, 1, x, y);
    }

    /**
     * draw text after.
     *
     * @param canvas canvas
     */
    protected static void drawTextFinish(@NonNull Canvas canvas) {
        if (!AppUtil.isLayoutDirectionRtl()) {
            return;
        }
        canvas.restore();
    }

    /**
     * Zoom vibration.
     *
     * @param zoomValue sliding value
     */
    private void handleSlideVibration(float zoomValue) {
        // Checks each big-dot value and vibrates once at most. A click fires when a dot lies
        // strictly between the old and new value, or when the new value lands on one. Example: old
        // 1.8, new 2.2, dot 2 gives (0.2)(-0.2) < 0, so it clicks. Nothing fires when the value is
        // unchanged.
        for (float zoom : zoomDataManager.getBigDotZoomValues()) {
            if (MathUtil.floatEqual(currentZoomValue, zoomValue)) {
                break;
            }
            boolean isBetweenBigDot = (zoomValue - zoom) * (currentZoomValue - zoom) < 0;
            // to judge is being slidingBy from biggot to minus or being slidingBy
            // from biggot to plus, go vibrate
            boolean isMatchBigDot = MathUtil.floatEqual(zoomValue, zoom);
            // get into this state only: moving to next zoom or previous zoom via
            // big dot
            if (isBetweenBigDot || isMatchBigDot) {
                VibrateUtil.doClick();
                break;
            }
        }
        // Stored even when there was no vibration, so the next call compares against this value.
        currentZoomValue = zoomValue;
    }

    private void runHideFlashOptionsOnDelta() {
        zoomBar.hideFlashOptions();
    }

    private void runHideFlashOptionsOnMove() {
        zoomBar.hideFlashOptions();
    }

    /**
     * reset.
     */
    private void reset() {
        downX = 0;
        downY = 0;
        lastEventX = 0;
        lastEventY = 0;
        isDownInCurrentState = false;
    }

    /**
     * Calculate the offset of the zoom thumb corresponding to current zoom value.
     *
     * @param currentValue The current zoom value.
     */
    private void updateCurrentOffset(double currentValue) {
        // Maps the zoom value linearly in log2 space onto 0..scaleLineWidth. Example: min 0.5, max
        // 8, width 400 gives a log2 range of 3 - (-1) = 4. A value of 2 gives (1 - (-1)) / 4 =
        // 0.5, so the offset is 200. The result is not clamped.
        currentOffset = scaleLineWidth * (float) ((Math.log(currentValue) / Math.log(2)
                - Math.log(zoomDataManager.getMinValue()) / Math.log(2))
                / (Math.log(zoomDataManager.getMaxValue()) / Math.log(2)
                - Math.log(zoomDataManager.getMinValue()) / Math.log(2)));
    }

    /**
     * Update scale line width.
     *
     * @param offset Current Zoom offset value
     * @return the validated offset
     */
    private float updateValidOffset(float offset) {
        if (offset < 0) {
            offset = 0;
        }
        if (offset > scaleLineWidth) {
            offset = scaleLineWidth;
        }
        return offset;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // In full-screen landscape, the thumb row is centered vertically on the tab bar. Otherwise
        // it sits one default thumb radius plus the bottom margin above the view's bottom edge.
        if (ZoomUtils.isLayoutLandFullScape(zoomBar.getUiType())) {
            Rect rect = BaseUiModel.from(zoomBar.getContext()).getTabBarRect().get();
            centerY = rect.top + rect.height() * 0.5f;
        } else {
            centerY = zoomBar.getHeight() - ZoomUtils.THUMB_RADIUS_DEFAULT - ZoomUtils.THUMB_MARGIN_BOTTOM;
        }
        float viewWidth = zoomBar.getWidth();
        // The scale line is recomputed from the view width on every draw, so later offset math
        // uses the current size.
        updateScaleLineWidth(viewWidth - 2 * SCALE_LINE_MARGIN);
    }

    /**
     * drawThumb.
     *
     * @param canvas canvan
     * @param x x
     * @param y y
     */
    protected void drawThumb(@NonNull Canvas canvas, float x, float y) {
        int degree = zoomDataManager.getOrientation();
        // Folded layouts add a quarter turn to the thumb's rotation.
        if (AltProductUtil.isAltaFolded()) {
            degree += 90;
        }
        thumb.drawThumb(canvas, x, y, degree);
    }

    /**
     * Handles the fade in out of the drawable and its thumb.
     *
     * @param fadeInOutPercent The fade in out percent.
     */
    @Override
    public void fadeInOut(float fadeInOutPercent) {
        this.fadeInOutProgress = fadeInOutPercent;
        thumb.fadeInOut(fadeInOutPercent);
    }

    protected float getThumbWidth() {
        return thumb.getWidth();
    }

    protected float handleAdsorption(float offset) {
        // The base class adds the delta straight to the current offset; callers pass the result
        // through offset2ZoomValue and updateValidOffset.
        return this.currentOffset + offset;
    }

    /**
     * Slide change zoom value.
     */
    protected void handleDelta(float delta) {
        // Deltas are ignored while recording is being prepared.
        if (CameraMtkUtil.getIsRecordPreparing()) {
            return;
        }
        // update immersive interface
        UiServiceInterface uiServiceInterface = (UiServiceInterface) CameraEnvUtil.getEnvironmentObject(zoomBar, UiServiceInterface.class);
        uiServiceInterface.enterImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);

        // Posts a task to the main thread before the zoom value changes.
        HandlerThreadUtil.runOnMainThread(true, new CommandById(this, 25));
        float newOffset;
        float newZoomValue;
        Log.debug(TAG, "point:" + ZoomScaleGestureUtil.getCurrentPoint() + ", delta:" + delta);
        // With two pointers, the delta is read as a pinch distance relative to the gesture's
        // start. That path leaves currentOffset unchanged, while the one-pointer path moves it and
        // clamps it.
        if (ZoomScaleGestureUtil.getCurrentPoint() == 2) {
            newZoomValue = offset2ZoomValue2(delta);
        } else {
            newOffset = handleAdsorption(delta);
            newZoomValue = offset2ZoomValue(newOffset);
            currentOffset = updateValidOffset(newOffset);
        }

        // Without hot switching, a zoom below 1x is only reached as the minimum value. From a
        // sub-1x value, any positive delta jumps to 1.0 and any other delta stays at min. From 1x
        // or above, a target below 1.0 snaps to min. Example: min 0.6, current 1.0, target 0.95
        // becomes 0.6. Current 0.6 with delta +5 becomes 1.0.
        if (!zoomBar.isHotSwitchSupported() && zoomDataManager.getMinValue() < 1) {
            if (currentZoomValue < 1.0f) {
                newZoomValue = (delta > 0) ? 1.0f : zoomDataManager.getMinValue();
                if (UiUtil.isNewZoomSupported()) {
                    zoomBar.setIsNeedShowBigTextForSpecialProduct(true);
                }
            } else if (newZoomValue < 1.0f) {
                newZoomValue = zoomDataManager.getMinValue();
                if (UiUtil.isNewZoomSupported()) {
                    zoomBar.setIsNeedShowBigTextForSpecialProduct(true);
                }
            } else {
                Log.pass();
            }
        }
        LogUtil.debugFloat("handleDelta, targetZoomValue, ", newZoomValue, TAG);
        // The vibration check runs before updateZoomValue clamps the value, so it compares the
        // unclamped target with the previous value.
        handleSlideVibration(newZoomValue);
        updateZoomValue(newZoomValue);
    }

    protected void handleMove(float x, float y) {
        UiServiceInterface uiServiceInterface = (UiServiceInterface) CameraEnvUtil.getEnvironmentObject(zoomBar, UiServiceInterface.class);
        uiServiceInterface.enterImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);
        zoomBar.hideMasterAiIndicatorBar();
        // Posts a task to the main thread before the bar handles the move.
        HandlerThreadUtil.runOnMainThread(true, new ModuleDispatchTask(this, 27));
        zoomBar.handleMove(x, y);
    }

    /**
     * Init the drawable.
     *
     * @param forcedAutoFadeInOut Tag to mark if it's need force auto fade in out.
     */
    @Override
    public void init(boolean forcedAutoFadeInOut) {
        reset();
    }

    /**
     * isDownEventOutsideArea.
     *
     * @param xCoord x
     * @param yCoord y
     * @param switchLayout switchLayout
     * @param uiType uiType
     * @return false
     */
    @Override
    public boolean isDownEventOutsideArea(float xCoord, float yCoord, LinearLayout switchLayout, UiType uiType) {
        return false;
    }

    /**
     * isDownEventOutsideAreaOld.
     *
     * @param xCoord x
     * @param yCoord y
     * @return false
     */
    @Override
    public boolean isDownEventOutsideAreaOld(float xCoord, float yCoord) {
        return false;
    }

    protected boolean isInThumb(float xCoord) {
        // The thumb is treated as horizontally centered in the bar, with a 1e-5 tolerance on each
        // edge. Example: bar width 300 and thumb width 40 give a hit range of 130 to 170.
        float left = 0.5f * (zoomBar.getWidth() - thumb.getWidth());
        float right = 0.5f * (zoomBar.getWidth() + thumb.getWidth());
        return (xCoord > left - 1e-5) && (xCoord < right + 1e-5);
    }

    @Override
    public boolean newOnActionDown(float xCoord, float yCoord, int pointSetId) {
        this.downX = xCoord;
        this.downY = yCoord;
        lastEventX = xCoord;
        lastEventY = yCoord;
        BuilderLog.debugFloat(new StringBuilder().append(getClass().getSimpleName()).append(" down: ").append(lastEventX).append("x"),
                lastEventY, TAG);
        isDownInCurrentState = true;
        zoomBar.setCustomZoomQuickResponse(CUSTOM_ZOOM_QUICK_RESPONSE_START);
        // Returning false leaves the down event unconsumed; move callbacks return true.
        return false;
    }

    @Override
    public boolean newOnActionMove(float xCoord, float yCoord, int pointSetId) {
        lastEventX = xCoord;
        lastEventY = yCoord;
        return true;
    }

    @Override
    public boolean newOnActionUp(float xCoord, float yCoord, int pointSetId) {
        reset();
        zoomBar.setCustomZoomQuickResponse(CUSTOM_ZOOM_QUICK_RESPONSE_END);
        return false;
    }

    /**
     * offset to zoom.
     *
     * @param offset offset
     * @return zoom Value
     */
    protected float offset2ZoomValue(float offset) {
        // A zero width means no size has been measured yet. The default open width minus both
        // margins is stored so the division below cannot be by zero.
        if (scaleLineWidth == 0) {
            this.scaleLineWidth = DEFAULT_ZOOM_OPEN_WIDTH - 2 * SCALE_LINE_MARGIN;
        }
        offset = updateValidOffset(offset);
        // This inverts updateCurrentOffset after clamping the offset to the track. Example: min
        // 0.5, max 8, width 400, offset 100 gives temp = 4 * 100 / 400 = 1, and zoom = 2^(-1 + 1)
        // = 1.0.
        double temp = (Math.log(zoomDataManager.getMaxValue()) / Math.log(2)
                - Math.log(zoomDataManager.getMinValue()) / Math.log(2)) * offset / scaleLineWidth;
        float zoomValue = (float) Math.pow(2, Math.log(zoomDataManager.getMinValue()) / Math.log(2) + temp);
        // NaN comes from bad bounds, for example a negative min value makes the logarithm NaN. The
        // manager's current value is then returned unchanged.
        if (Float.isNaN(zoomValue)) {
            Log.warn(TAG, "min value: " + zoomDataManager.getMinValue() + ", max value: "
                    + zoomDataManager.getMaxValue() + ", scale line width: " + scaleLineWidth + ", zoom value: " + zoomValue);
            return zoomDataManager.getCurrentValue();
        }
        if (ZoomCapabilityManager.isZoomPrecisionEnabled()) {
            return zoomValue;
        }
        // round to two decimals and use it when it is close enough
        float floor = new BigDecimal(zoomValue).setScale(2, RoundingMode.HALF_UP).floatValue();
        if (Math.abs(floor - zoomValue) < ZOOM_EPSILON) {
            zoomValue = floor;
        }
        return zoomValue;
    }

    protected float offset2ZoomValue2(float offset) {
        currentZoom = ZoomScaleGestureUtil.getZoomValueBeforeScale();
        // Scales the pre-pinch zoom by 1 + offset / span. Example: span 200, offset 100 and
        // starting zoom 2 give (0.5 + 1) * 2 = 3.
        float targetZoom = (1.0f / ZoomScaleGestureUtil.getSpanDistance() * offset + 1.0f) * currentZoom;
        LogUtil.debugFloat("targetZoom:", targetZoom, TAG);
        return targetZoom;
    }

    @Override
    public boolean onActionDown(float xCoord, float yCoord) {
        // Same handling as newOnActionDown, without the pointer set id.
        this.downX = xCoord;
        this.downY = yCoord;
        lastEventX = xCoord;
        lastEventY = yCoord;
        BuilderLog.debugFloat(new StringBuilder().append(getClass().getSimpleName()).append(" down: ").append(lastEventX).append("x"),
                lastEventY, TAG);
        isDownInCurrentState = true;
        zoomBar.setCustomZoomQuickResponse(CUSTOM_ZOOM_QUICK_RESPONSE_START);
        return false;
    }

    @Override
    public boolean onActionMove(float xCoord, float yCoord) {
        lastEventX = xCoord;
        lastEventY = yCoord;
        return true;
    }

    @Override
    public boolean onActionUp(float xCoord, float yCoord) {
        reset();
        zoomBar.setCustomZoomQuickResponse(CUSTOM_ZOOM_QUICK_RESPONSE_END);
        return false;
    }

    /**
     * Update the scale line width when size changed.
     */
    @Override
    public void onSizeChanged() {
        updateScaleLineWidth(zoomBar.getWidth() - 2 * SCALE_LINE_MARGIN);
        // Before any zoom value has been set, only the width is updated. In screen-read mode, the
        // offset is also left as it is.
        if (currentZoomValue == 0) {
            return;
        }
        if (!AppUtil.isInScreenReadMode()) {
            updateCurrentOffset(currentZoomValue);
        }
    }

    /**
     * set ZoomValue.
     *
     * @param cZ current zoom
     */
    @Override
    public boolean setCurrentValue(float cZ) {
        currentZoomValue = cZ;
        // If the current offset already maps to cZ within 1e-5, the offset is kept as it is, which
        // avoids moving the thumb through float round-trip error.
        float currentValue = offset2ZoomValue(currentOffset);

        if (Math.abs(currentValue - cZ) < 1.0e-5) {
            return false;
        }
        // In screen-read mode the track width comes from the enclosing CurveBarLayout instead of
        // this bar's own width.
        if (AppUtil.isInScreenReadMode()) {
            ViewParent parent = zoomBar.getParent();
            if (parent != null && parent instanceof CurveBarLayout) {
                CurveBarLayout linearLayout = (CurveBarLayout) parent;
                int layoutWidth = linearLayout.getWidth();
                updateScaleLineWidth(layoutWidth - 2 * SCALE_LINE_MARGIN);
            }
        }
        updateCurrentOffset(cZ);
        // Both paths return false.
        return false;
    }

    @Override
    public void setPaintColor(int color) {
        thumb.setPaintColor(color);
    }

    @Override
    public void slideBy(float offsetOfZoomBar) {
        // unused
    }

    /**
     * Update current scale width when size changed.
     *
     * @param scaleLineWidth width
     */
    public void updateScaleLineWidth(float scaleLineWidth) {
        this.scaleLineWidth = scaleLineWidth;
    }

    /**
     * Update the zoom value.
     *
     * @param zoomValue The zoom value to update.
     */
    @Override
    public void updateZoomValue(float zoomValue) {
        // Clamps to the manager's min and max before the value reaches the bar, so the two
        // displays below only ever show in-range values.
        if (zoomValue < zoomDataManager.getMinValue()) {
            zoomValue = zoomDataManager.getMinValue();
        }
        if (zoomValue > zoomDataManager.getMaxValue()) {
            zoomValue = zoomDataManager.getMaxValue();
        }
        zoomBar.updateCurrentValueFromDrawable(zoomValue, false, true);
        // Shows the value either as big text on the bar or as a centered tip through the UI
        // service.
        if (UiUtil.isNewZoomSupported()) {
            zoomBar.updateBigText(zoomValue);
        } else {
            ZoomUtils.showCenterZoomTips((UiServiceInterface) CameraEnvUtil.getEnvironmentObject(zoomBar, UiServiceInterface.class),
                    zoomValue, zoomDataManager.getMinValue());
        }
    }

    /**
     * Component draw zoom thumb.
     */
    class Thumb {
        private float fadeInOutProgress = 0.0f;
        private float radius;
        /**
         * When true, drawThumb fills a small dot instead of printing the zoom text.
         */
        private boolean isSliding = false;
        private Paint paintDot = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint paintValue;
        private ZoomBar zoomBar;

        /**
         * construct.
         *
         * @param v view
         */
        Thumb(ZoomBar v) {
            paintDot.setStyle(Paint.Style.STROKE);
            paintDot.setStrokeWidth(ZoomUtils.THUMB_STROKE_WIDTH);
            paintDot.setColor(Color.WHITE);
            paintDot.setPathEffect(new CornerPathEffect(1));
            paintDot.setShadowLayer(2.0f, 0.0f, 0.0f, Color.argb((int) (0.6f * 255), 0, 0, 0));
            paintValue = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paintValue.setColor(Color.WHITE);
            paintValue.setTextAlign(Paint.Align.CENTER);
            paintValue.setShadowLayer(2.0f, 0.0f, 0.0f, Color.argb((int) (0.6f * 255), 0, 0, 0));
            paintValue.setTypeface(TypefaceUtil.getHeavyTypeface());
            paintValue.setFakeBoldText(false);
            zoomBar = v;
        }

        private void drawSuperMacroIcon(Canvas canvas, float centerX, float centerY, int rotation) {
            Drawable drawable = AppUtil.getDrawable(2131231669);
            Bitmap bitmap = ShadowUtil.createShadowedBitmap(drawable);
            if (bitmap != null) {
                // The icon is scaled so that half its width matches the ring's inner radius.
                // Example: radius 20, stroke radius 2 and a 24-pixel bitmap give a draw half-width
                // of 18, defaultIconWidth 12, and scale 1.5.
                float bitmapDrawWidth = radius - ZoomUtils.THUMB_STROKE_RADIUS;
                float defaultIconWidth = bitmap.getWidth() / 2.0f;
                float scaleSizeF = BigDecimal.valueOf(bitmapDrawWidth).divide(
                        BigDecimal.valueOf(defaultIconWidth), DECIMAL_DIGITS, BigDecimal.ROUND_HALF_UP).floatValue();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleSizeF, scaleSizeF);
                // Only rotations that are not a multiple of 180 are changed, and the direction
                // depends on layout. For example, 90 becomes 270 left-to-right and -270
                // right-to-left.
                if ((rotation % HALF_CIRCLE_DEGREE) != 0) {
                    rotation = AppUtil.isLayoutDirectionRtl() ? rotation - CIRCLE_DEGREE : CIRCLE_DEGREE - rotation;
                }
                matrix.postRotate(rotation);
                Bitmap roateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                // The bitmap is offset from the thumb center by the scaled half-width; its alpha
                // follows the fade progress.
                float drawX = BigDecimal.valueOf(centerX).subtract(BigDecimal.valueOf(bitmapDrawWidth)).floatValue();
                float drawY = BigDecimal.valueOf(centerY).subtract(BigDecimal.valueOf(bitmapDrawWidth)).floatValue();
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setAlpha((int) (this.fadeInOutProgress * 255));
                canvas.drawBitmap(roateBitmap, drawX, drawY, paint);
            }
        }

        /**
         * draw.
         *
         * @param canvas canvas
         * @param x x
         * @param y y
         * @param degree degree
         */
        protected void drawThumb(@NonNull Canvas canvas, float x, float y, int degree) {
            // The super macro icon replaces the ring only when the current zoom is exactly the
            // near-max value, 4.0 in video modes and 3.5 otherwise, and the bar reports super tele
            // macro.
            float nearMaxZoom = ModeUtil.isVideoTypeMode(zoomBar.getContext())
                    ? 4.0f : 3.5f;
            if (Math.abs(zoomDataManager.getCurrentValue() - nearMaxZoom) <= 1e-5 && zoomBar.isSuperTeleMacro()) {
                drawSuperMacroIcon(canvas, x, y, degree);
                return;
            }
            // Alpha and shadow are refreshed from the fade progress before each draw, because
            // paintDot's style is switched between stroke and fill below.
            setPaintAlphaPercent();
            paintDot.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius - ZoomUtils.THUMB_STROKE_RADIUS, paintDot);
            if (isSliding) {
                paintDot.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, ZoomUtils.THUMB_BIG_DOT_RADIUS, paintDot);
            } else {
                float showZoom;
                // When configured, any zoom above the displayable cap shows as the cap itself.
                if (CustomConfigurationUtil.isNeedHideMaxZoomValue()
                        && zoomDataManager.getCurrentValue() > CustomConfigurationUtil.getMaxZoomValueToShow()) {
                    showZoom = CustomConfigurationUtil.getMaxZoomValueToShow();
                } else {
                    showZoom = zoomDataManager.getCurrentValue();
                }
                drawTextPrepare(canvas, x, y);
                ZoomUtils.drawThumbCircleZoomText(canvas, paintValue, new ThumbCircleDrawInfo(
                        new PointF(x, y), showZoom, zoomDataManager.getMinValue(), zoomBar.getScaleY(), degree));
                drawTextFinish(canvas);
            }
        }

        /**
         * fadeInOut.
         *
         * @param percent percent
         */
        protected void fadeInOut(float percent) {
            fadeInOutProgress = percent;
        }

        protected float getWidth() {
            return radius * 2;
        }

        /**
         * init.
         *
         * @param state state
         */
        protected void init(ZoomUtils.State state) {
            // INIT starts fully visible at the default radius. Any other state starts transparent
            // at the selected radius and depends on fadeInOut and setOpenProgress to appear.
            if (state == ZoomUtils.State.INIT) {
                fadeInOutProgress = 1.0f;
                radius = ZoomUtils.THUMB_RADIUS_DEFAULT;
            } else {
                fadeInOutProgress = 0.0f;
                radius = ZoomUtils.THUMB_RADIUS_SELECTED;
            }
        }

        /**
         * Set the thumb radius from the open progress.
         *
         * @param percent percent
         */
        protected void setOpenProgress(float percent) {
            float start = ZoomUtils.THUMB_RADIUS_SELECTED;
            float end = ZoomUtils.THUMB_RADIUS_DEFAULT;
            // Radius is derived from percent by ValueUtil.mapValue, with the selected radius as
            // the start and the default radius as the end.
            radius = ValueUtil.mapValue(start, end, percent, end);
        }

        protected void setPaintAlphaPercent() {
            // Shadows are cleared and reapplied because their color carries the alpha. Example:
            // fade 0.5 gives shadow alpha (int)(0.5 * 153) = 76 and paint alpha 127.
            paintDot.clearShadowLayer();
            paintValue.clearShadowLayer();
            paintDot.setShadowLayer(2.0f, 0.0f, 0.0f,
                    Color.argb((int) (fadeInOutProgress * (0.6f * 255)), 0, 0, 0));
            paintValue.setShadowLayer(2.0f, 0.0f, 0.0f,
                    Color.argb((int) (fadeInOutProgress * (0.6f * 255)), 0, 0, 0));
            paintDot.setAlpha((int) (fadeInOutProgress * 255));
            paintValue.setAlpha((int) (fadeInOutProgress * 255));
        }

        protected void setPaintColor(int color) {
            paintValue.setColor(color);
            paintDot.setColor(color);
        }

        protected void setSlidingState(boolean slide) {
            isSliding = slide;
        }
    }
}
