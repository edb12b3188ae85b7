/*
 * Draws the zoom bar's open, expanded state and turns touches on it into zoom changes. The scale
 * has big dots at the listed zoom values, placed on a base-2 log axis, with evenly spaced small
 * dots between them, zoom labels, and the thumb at currentOffset on top. calDotOffsets builds the
 * dot layout on init and on size change, and drawScale walks that layout on every frame using
 * paint alphas taken from fadeInOutProgress. Drags are scaled and passed to the base drag
 * handling, and handleAdsorption can hold the thumb on a nearby big dot of at most 5x. A tap with
 * little travel sets the zoom to the tapped value. Entering or leaving the sliding state runs
 * animators that open the thumb and move the labels between two distances.
 */
package com.huawei.camera2.ui.render.zoom;

import app.shortcut.AltProductUtil;
import app.mode22.TypefaceUtil;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.ZoomBarLayoutUpdater;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2.utils.ZoomScaleGestureUtil;

import java.util.ArrayList;
import java.util.List;

import app.anim.AnimationInterpolator;

public class ZoomOpenStateDrawable extends ZoomBaseDrawable {
    /** default distance between the scale text and the bar center */
    private static final float DEFAULT_DOT_TEXT_DISTANCE = AppUtil.dpToPixel(27);
    /**
     * Label distance used while the thumb is sliding; init sets it directly when the previous
     * state supported multiple cameras.
     */
    private static final float SLIDING_DOT_TEXT_DISTANCE = AppUtil.dpToPixel(37);

    /**
     * Small dots are drawn at 35% of the big dots' alpha, and setPaintAnimationValue multiplies
     * both by the fade progress.
     */
    private static final float SMALL_DOT_ALPHA_PERCENT = 0.35f;

    private static final float POSITION_X_THRESHOLD = 1.0F;
    /**
     * If no movement arrives first, touch down enters the sliding state after this delay; the
     * first real move cancels the delay and enters the state at once.
     */
    private static final long SET_SLIDING_POST_DELAY = 300L;
    private static final long ENTER_SLIDER_DURATION = 50L;
    private static final long EXIT_SLIDER_DURATION = 150L;

    /**
     * max zoom value when adsorb function works
     */
    private static final float ADSORB_MAX_ZOOM_VALUE = 5.0F;

    /**
     * For each big dot, its position in the full left-to-right dot sequence; entries line up with
     * getBigDotZoomValues.
     */
    private List<Integer> bigDotIndexes;
    /**
     * For each big dot, its x distance from the start of the scale line, without
     * SCALE_LINE_MARGIN; the first is 0 and the last is scaleLineWidth.
     */
    private List<Float> bigDotOffsets;
    /**
     * Entry j is the spacing of the dots between big dot j and big dot j+1, so this list has one
     * entry fewer than the big dots.
     */
    private List<Float> smallDotsRealWidths;

    /**
     * A tap within this distance of a big dot picks that dot's exact zoom value instead of the
     * interpolated one.
     */
    private static final float BIG_DOT_CLICK_REGION = AppUtil.dpToPixel(8); // 8 dp
    private static final float BIG_DOT_RADIUS = AppUtil.dpToPixel(1.5f);
    private static final float SMALL_DOT_RADIUS = AppUtil.dpToPixel(0.75f);
    /**
     * A move of more than this many pixels in one event neither starts adsorption nor keeps it
     * going.
     */
    private static final float ADSORB_SPEED_THRESHOLD = AppUtil.dpToPixel(4);
    private static final float TEXT_SIZE = AppUtil.dpToPixel(11);

    /**
     * Counts big and small dots together.
     */
    private int totalDotCount;
    private Paint smallDotPaint;
    private Paint bigDotPaint;
    private TextPaint textPaint;
    /**
     * distance from the scale text to the bar center
     */
    private float scaleTextOffset;

    /**
     * Zero while no snap is active; after a snap it counts the move events for which the thumb has
     * been held on the big dot.
     */
    private int adsorbCount = 0;
    /**
     * The snap sets the count to 1 and each held event increments it, so the thumb is held for 12
     * more events and released on the next one.
     */
    private static final int MAX_ADSORB_STOP_COUNT = 13;

    /**
     * Sign of the move that caused the snap; a later delta with the opposite sign releases the
     * thumb at once.
     */
    private float lastDelta;

    private boolean isSliding;

    private Runnable setSlidingRunnable = () -> setIsSliding(true);

    private ValueAnimator enterSlideAnimator;
    private ValueAnimator exitSlideAnimator;
    /**
     * The same instance is also passed to the base class; it is kept here to cancel the fade-out
     * and restore animations when a touch starts.
     */
    private ZoomAnim zoomAnimation;

    private static final String TAG = "ZoomOpenStateDrawable";
    private Bus bus;

    public ZoomOpenStateDrawable(ZoomBar zoomBar, ZoomStateManager zoomStateManager, ZoomDataManager zoomDataManager,
            ZoomAnim zoomAnimation, Bus bus) {
        super(zoomBar, zoomStateManager, zoomDataManager, zoomAnimation);
        smallDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallDotPaint.setStyle(Paint.Style.FILL);
        smallDotPaint.setColor(Color.WHITE);
        // Overwritten on every frame by setPaintAnimationValue, which also applies the fade
        // progress.
        smallDotPaint.setAlpha((int) (255F * SMALL_DOT_ALPHA_PERCENT));
        bigDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bigDotPaint.setStyle(Paint.Style.FILL);
        bigDotPaint.setColor(Color.WHITE);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(TypefaceUtil.getHeavyTypeface());
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setColor(Color.WHITE);
        totalDotCount = 0;
        this.bus = bus;

        isSliding = false;
        fadeInOutProgress = 0F;

        thumb.init(ZoomUtils.State.OPEN);
        initAnimation();
        this.zoomAnimation = zoomAnimation;
    }

    /** base-2 logarithm */
    private static double log(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    /**
     * Example: values 1, 2, 4, 10 with min 1, max 10 and scaleLineWidth 300 give a log range of
     * about 3.32 and offsets 0, 90.3, 180.6 and 300. With a small-dot spacing of 20, the first
     * segment gets 4 steps of 22.6 and big dot 1 lands at index 4.
     */
    private void calDotOffsets() {
        bigDotIndexes = new ArrayList<>(10);
        smallDotsRealWidths = new ArrayList<>(10);
        bigDotOffsets = new ArrayList<>(10);
        float lastOffset = 0F;
        bigDotIndexes.add(0);
        bigDotOffsets.add(0F);
        totalDotCount = 1;
        for (int i = 1; i < zoomDataManager.getBigDotZoomValues().size(); i++) {
            float offset;
            // The last big dot is pinned to the end of the line whatever its value, so rounding
            // can't leave it short of the end.
            if (i == zoomDataManager.getBigDotZoomValues().size() - 1) {
                offset = scaleLineWidth;
            } else {
                double logOffsetFront = log(zoomDataManager.getBigDotZoomValues().get(i));
                double logZoomRangeValue = log(zoomDataManager.getMaxValue()) - log(zoomDataManager.getMinValue());
                float linePartWidth = (float) ((logOffsetFront - log(zoomDataManager.getMinValue())) / logZoomRangeValue);
                offset = scaleLineWidth * linePartWidth;
            }
            bigDotOffsets.add(offset);
            // Each segment between two big dots gets as many small dots as fit at
            // EXPECT_WIDTH_BETWEEN_SMALL_DOT, and the real spacing is then stretched so the last
            // one lands exactly on the next big dot. A segment narrower than one expected width
            // still gets a single step, ending on the next big dot.
            int smallDotCount = Math.max(1, (int) ((offset - lastOffset) / EXPECT_WIDTH_BETWEEN_SMALL_DOT));
            smallDotsRealWidths.add((offset - lastOffset) / smallDotCount);
            totalDotCount += smallDotCount;
            // The last step of a segment ends on the next big dot, so that dot's index is the
            // running count minus one.
            bigDotIndexes.add(totalDotCount - 1);
            lastOffset = offset;
        }
    }

    private void drawBigDot(@NonNull Canvas canvas, float offset, float centerY) {
        if (isInThumb(offset)) {
            return;
        }
        canvas.drawCircle(offset, centerY, BIG_DOT_RADIUS, bigDotPaint);
    }

    /**
     * Starts at the left margin and adds one spacing per dot. index keeps the most recent big dot,
     * so each dot is followed by the spacing of the segment it lies in; every dot does a linear
     * search of bigDotIndexes.
     */
    private void drawScale(@NonNull Canvas canvas) {
        float offset = SCALE_LINE_MARGIN;
        int index = 0;
        boolean flag;
        for (int i = 0; i < totalDotCount; i++) {
            flag = false;
            for (int j = 0; j < bigDotIndexes.size(); j++) {
                if (i == bigDotIndexes.get(j)) {
                    flag = true;
                    index = j;
                    break;
                }
            }
            if (flag) {
                drawBigDot(canvas, offset, centerY);
                drawScaleText(canvas, zoomDataManager.getBigDotZoomValues().get(index), offset);
            } else {
                drawSmallDot(canvas, offset, centerY);
            }

            // The last dot has no spacing after it, and index there points at the final big dot,
            // which has no entry in smallDotsRealWidths.
            if (i != totalDotCount - 1) {
                offset += smallDotsRealWidths.get(index);
            }
        }
    }

    /**
     * The label is rotated about its anchor to match the device orientation and is wrapped in save
     * and restore, so the canvas transform doesn't leak to later dots.
     */
    private void drawScaleText(@NonNull Canvas canvas, float zoomValue, float offset) {
        canvas.save();
        String text = ZoomUtils.getZoomText(zoomValue, zoomDataManager.getMinValue());
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        int orientation = getOrientation();
        // At 90 or 270 degrees the text's width lies along y, so it is shifted by half of width
        // minus text size to keep its near edge at the same distance from the bar.
        if (Math.abs(orientation) % 180 != 0) {
            float offsetX = rect.width() - TEXT_SIZE;
            float adsorbOffset = ZoomUtils.isLayoutLandFullScape(zoomBar.getUiType()) ? offsetX : -offsetX;
            canvas.translate(0, adsorbOffset * 0.5F);
        }
        // The label sits above the bar centre, or below it in the land full-scape layout.
        float textPositionY = centerY + (ZoomUtils.isLayoutLandFullScape(zoomBar.getUiType()) ? scaleTextOffset : -scaleTextOffset);
        canvas.rotate(orientation, offset, textPositionY);
        drawTextPrepare(canvas, offset, textPositionY);
        canvas.drawText(text, offset, UiUtil.getDrawTextBaseLine(textPaint, textPositionY), textPaint);
        drawTextFinish(canvas);
        canvas.restore();
    }

    private void drawSmallDot(@NonNull Canvas canvas, float offset, float centerY) {
        // Dots under the thumb are skipped so that the thumb covers none of them; labels are still
        // drawn.
        if (isInThumb(offset)) {
            return;
        }
        canvas.drawCircle(offset, centerY, SMALL_DOT_RADIUS, smallDotPaint);
    }

    /**
     * Returns the first big dot of at most 5x that lies within four small-dot spacings of offset.
     * 0 means none, so the dot at offset 0 never starts adsorption.
     */
    private float getClosestBigDotOffset(float offset) {
        for (int i = 0; i < bigDotOffsets.size(); i++) {
            Float bigDotZoomValue = zoomDataManager.getBigDotZoomValues().get(i);
            float bigDotOffset = bigDotOffsets.get(i);
            if (bigDotZoomValue > ADSORB_MAX_ZOOM_VALUE) {
                continue;
            }
            if (Math.abs(offset - bigDotOffset) < EXPECT_WIDTH_BETWEEN_SMALL_DOT * 2 * 2) {
                return bigDotOffset;
            }
        }
        return 0F;
    }

    private int getOrientation() {
        boolean isLayoutRtl = AppUtil.isLayoutDirectionRtl();
        // The sign is flipped for left-to-right layouts, and when AltProductUtil.isAltaFolded()
        // holds, a further 90 degrees is subtracted.
        int orientation = isLayoutRtl ? zoomDataManager.getOrientation() : -zoomDataManager.getOrientation();
        return AltProductUtil.isAltaFolded() ? orientation - 90 : orientation;
    }

    /**
     * Turns a touch x into a zoom value. A hit near a big dot returns its exact value; otherwise
     * the base conversion is used, and when hot switch is not supported, results below 1 are
     * clamped to the minimum.
     */
    private float getZoomValue(float positionX) {
        float offset = positionX - SCALE_LINE_MARGIN;
        for (int i = 0; i < bigDotOffsets.size(); i++) {
            if (Math.abs(bigDotOffsets.get(i) - offset) <= BIG_DOT_CLICK_REGION) {
                return zoomDataManager.getBigDotZoomValues().get(i);
            }
        }
        float intZoomRatio = offset2ZoomValue(offset);
        if (!zoomBar.isHotSwitchSupported() && intZoomRatio < 1) {
            intZoomRatio = zoomDataManager.getMinValue();
        }
        return intZoomRatio;
    }

    private void initAnimation() {
        enterSlideAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        enterSlideAnimator.setDuration(ENTER_SLIDER_DURATION);
        enterSlideAnimator.setInterpolator(new DecelerateInterpolator());
        // The thumb opens with the animated fraction while the label distance moves toward the
        // sliding distance, and each frame redraws the bar.
        enterSlideAnimator.addUpdateListener(animation -> {
            float percent = (Float) animation.getAnimatedValue();
            thumb.setOpenProgress((Float) animation.getAnimatedValue());
            float defaultValue = DEFAULT_DOT_TEXT_DISTANCE;
            scaleTextOffset = ValueUtil.mapValue(SLIDING_DOT_TEXT_DISTANCE, defaultValue, percent, defaultValue);
            zoomBar.invalidate();
        });

        exitSlideAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        exitSlideAnimator.setDuration(EXIT_SLIDER_DURATION);
        exitSlideAnimator.setInterpolator(new AnimationInterpolator());
        exitSlideAnimator.addUpdateListener(animation -> {
            float percent = (Float) animation.getAnimatedValue();
            // Runs the same mapping with 1 minus the fraction, so the thumb closes and the labels
            // return.
            thumb.setOpenProgress(1 - percent);
            float newValue = DEFAULT_DOT_TEXT_DISTANCE;
            scaleTextOffset = ValueUtil.mapValue(SLIDING_DOT_TEXT_DISTANCE, newValue, 1 - percent, newValue);
            zoomBar.invalidate();
        });
    }

    /**
     * A call with the current state only updates the thumb. On a change, the opposite animator is
     * ended first: end() applies its final frame, so only one listener writes scaleTextOffset.
     */
    private void setIsSliding(boolean isSliding) {
        boolean lastIsSliding = this.isSliding;
        this.isSliding = isSliding;
        thumb.setSlidingState(this.isSliding);
        if (this.isSliding) {
            if (lastIsSliding) {
                return;
            }
            exitSlideAnimator.end();
            enterSlideAnimator.start();
        } else {
            if (!lastIsSliding) {
                return;
            }
            enterSlideAnimator.end();
            exitSlideAnimator.start();
        }
    }

    private void setPaintAnimationValue() {
        // At a fade progress of 0 the scale is invisible. The text size is also reset on every
        // frame.
        smallDotPaint.setAlpha((int) (255F * SMALL_DOT_ALPHA_PERCENT * fadeInOutProgress));
        bigDotPaint.setAlpha((int) (255F * fadeInOutProgress));
        textPaint.setAlpha((int) (255F * fadeInOutProgress));
        textPaint.setTextSize(TEXT_SIZE);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        setPaintAnimationValue();
        drawScale(canvas);
        // The thumb is drawn last so it sits over the scale; the margin is added because
        // currentOffset is measured from the line start.
        drawThumb(canvas, currentOffset + SCALE_LINE_MARGIN, centerY);
    }

    @Override
    protected float handleAdsorption(float adjustDelta) {
        float absDelta = Math.abs(adjustDelta);
        if (adsorbCount > 0) {
            // stop adsorbing after the max count, on a direction change or on a fast move
            if (adsorbCount >= MAX_ADSORB_STOP_COUNT || lastDelta * adjustDelta < 0 || absDelta > ADSORB_SPEED_THRESHOLD) {
                adsorbCount = 0;
                return currentOffset + adjustDelta;
            }
            adsorbCount++;
            return currentOffset;
        }
        if (absDelta > ADSORB_SPEED_THRESHOLD) {
            return currentOffset + adjustDelta;
        }

        float existingOffset = getClosestBigDotOffset(currentOffset);
        if (existingOffset == 0) {
            return currentOffset + adjustDelta;
        }

        float newOffset = currentOffset + adjustDelta * 2;

        // The product is negative only when the move points toward the dot; a move away from it,
        // or one starting exactly on it, moves normally.
        if ((currentOffset - existingOffset) * adjustDelta < 0) {
            if ((newOffset - existingOffset) * (currentOffset - existingOffset) <= 0) {
                adsorbCount = 1;
                lastDelta = adjustDelta;
                return existingOffset;
            } else {
                return newOffset;
            }
        }
        return currentOffset + adjustDelta;
    }

    @Override
    public void init(boolean isPreviousStateSupportMultiCamera) {
        super.init(isPreviousStateSupportMultiCamera);
        calDotOffsets();
        if (isPreviousStateSupportMultiCamera) {
            isSliding = true;
            scaleTextOffset = SLIDING_DOT_TEXT_DISTANCE;
            thumb.setSlidingState(isSliding);
        }
    }

    @Override
    public boolean isDownEventOutsideArea(float positionX, float positionY, LinearLayout container, UiType uiType) {
        // Every down event counts as inside the open bar.
        return false;
    }

    @Override
    public boolean isDownEventOutsideAreaOld(float positionX, float positionY) {
        return false;
    }

    @Override
    protected boolean isInThumb(float positionX) {
        // The thumb is centred at currentOffset plus the margin; the small epsilon counts
        // positions on its edges as inside.
        float thumbLeft = currentOffset + SCALE_LINE_MARGIN - thumb.getWidth() * 0.5F;
        float thumbRight = currentOffset + SCALE_LINE_MARGIN + thumb.getWidth() * 0.5F;

        return (positionX > (thumbLeft - 0.00001)) && (positionX < (thumbRight + 0.00001));
    }

    @Override
    public boolean newOnActionDown(float positionX, float positionY, int pid) {
        Log.debug(TAG, "new touch down in open state");
        zoomBar.longPressEnterImmersionMode(pid);
        zoomBar.setCustomZoomQuickResponse((byte) 1);
        zoomBar.rmvAutoSwitchRunnable();
        zoomAnimation.cancelZoomBarFadeOutAnim();
        zoomAnimation.cancelRestoreAfterNoOperationAnim();
        zoomBar.updateHalDynamicState(true, zoomDataManager.getCurrentValue());
        zoomBar.slideSmoothZoomProcess(ZoomUtils.State.OPEN, false);
        return true;
    }

    @Override
    public boolean newOnActionMove(float positionX, float positionY, int pid) {
        zoomBar.rmvAutoSwitchRunnable();
        zoomAnimation.cancelZoomBarFadeOutAnim();
        zoomAnimation.cancelRestoreAfterNoOperationAnim();
        // On landscape products, moves are ignored while the bar is wider than the width for its
        // UI type; the base move handler is then not called.
        if (ProductTypeUtil.isLandScapeProduct() && zoomBar.getWidth() > ZoomBarLayoutUpdater.getZoomBarWidthByUiType(zoomBar.getUiType())) {
            return true;
        }
        // lastEventX equal to 0 is treated as no previous event, so no delta is applied; moves are
        // applied only for pid -1.
        if (!MathUtil.floatEqual(lastEventX, 0.0F)) {
            float deltaX = positionX - lastEventX;
            if (Math.abs(deltaX) > 0.00001 && pid == -1) {
                Log.info(TAG, "deltaX:" + deltaX + ",level:" + ZoomScaleGestureUtil.getVelocityLevel());
                handleMove(positionX, deltaX);
            } else {
                Log.info(TAG, "do not execute move logic in open state and positionX = " + positionX + "  , lastEventX = " + lastEventX);
            }
        }
        super.newOnActionMove(positionX, positionY, pid);
        return true;
    }

    @Override
    public boolean newOnActionUp(float positionX, float positionY, int pid) {
        zoomBar.rmvOpenStateLongPressRunnable();
        super.newOnActionUp(positionX, positionY, pid);
        return true;
    }

    @Override
    public boolean onActionDown(float x, float y) {
        Log.debug(TAG, "touch down");
        super.onActionDown(x, y);
        // not auto switch when touching the bar
        zoomStateManager.rmvAutoSwitchRunnable();

        // Enters the sliding state even if the finger stays still; onActionMove and onActionUp
        // remove the pending runnable.
        zoomStateManager.getMainHandler().postDelayed(setSlidingRunnable, SET_SLIDING_POST_DELAY);

        zoomBar.updateHalDynamicState(true, getZoomValue(x));
        zoomBar.slideSmoothZoomProcess(ZoomUtils.State.OPEN, false);
        return true;
    }

    @Override
    public boolean onActionMove(float x, float y) {
        zoomStateManager.rmvAutoSwitchRunnable();
        boolean canMove = true;
        if (!MathUtil.floatEqual(lastEventX, 0.0F)) {
            float deltaX = x - lastEventX;
            if (Math.abs(deltaX) > 0.00001) {
                // The first real move cancels the delayed switch and enters sliding now; the delta
                // is then scaled by the gesture velocity level before handleDelta.
                zoomStateManager.getMainHandler().removeCallbacks(setSlidingRunnable);
                setIsSliding(true);
                if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
                    Log.debug(TAG, "deltaX:" + deltaX + ",level:" + ZoomScaleGestureUtil.getVelocityLevel());
                }
                deltaX = deltaX * ZoomScaleGestureUtil.getVelocityLevel();
                handleDelta(deltaX);
            }
        }
        super.onActionMove(x, y);
        return canMove;
    }

    @Override
    public boolean onActionUp(float x, float y) {
        Log.debug(TAG, "touch up");
        if (bus != null) {
            bus.post(new CameraKeyEvent.ZoomReportEvent("openZoomBar"));
        } else {
            Log.warn(TAG, "bus is null");
        }
        zoomStateManager.getMainHandler().removeCallbacks(setSlidingRunnable);
        // A touch counts as a tap only if it went down in this state and moved less than one
        // small-dot spacing; otherwise the bar leaves immersion without setting a value.
        if (!isDownInCurrentState || Math.abs(x - downX) >= EXPECT_WIDTH_BETWEEN_SMALL_DOT) {
            zoomBar.exitImmersionMode(false);
        } else {
            float newValue = getZoomValue(x);
            zoomBar.updateCurrentValueFromDrawable(newValue, true, false);
            zoomBar.showFadeOutTips();
            VibrateUtil.doClick();
            zoomBar.invalidate();
            zoomBar.exitImmersionMode(true);
        }
        // The auto switch is rescheduled and the exit animation starts before the base class
        // handles the up event, and the smooth zoom process is marked finished last.
        zoomStateManager.autoSwitch();
        setIsSliding(false);
        super.onActionUp(x, y);
        zoomBar.slideSmoothZoomProcess(ZoomUtils.State.OPEN, true);
        return true;
    }

    @Override
    public void onSizeChanged() {
        super.onSizeChanged();
        // The offsets scale with scaleLineWidth, so they must be recomputed whenever the size
        // changes.
        calDotOffsets();
    }

    @Override
    public void setPaintColor(int color) {
        super.setPaintColor(color);
        // setColor also replaces the alpha, which setPaintAnimationValue restores on the next
        // draw.
        bigDotPaint.setColor(color);
        smallDotPaint.setColor(color);
        textPaint.setColor(color);
    }

    /**
     * Applies one frame of the enter slide animation, as the enter slide animator's listener does;
     * called by the animator update dispatchers.
     */
    public static void updateEnterSlideAnimation(ZoomOpenStateDrawable drawable, ValueAnimator animation) {
        float percent = (Float) animation.getAnimatedValue();
        drawable.thumb.setOpenProgress(percent);
        float defaultValue = DEFAULT_DOT_TEXT_DISTANCE;
        drawable.scaleTextOffset = ValueUtil.mapValue(SLIDING_DOT_TEXT_DISTANCE, defaultValue, percent, defaultValue);
        drawable.zoomBar.invalidate();
    }

    /**
     * Animator update of the exit slide: closes the thumb and moves the scale text back by the
     * animated fraction, as the exit slide animator's own update listener does.
     *
     * @param drawable the drawable whose exit slide runs
     * @param animator the exit slide animator
     */
    public static void updateExitSlideAnimation(ZoomOpenStateDrawable drawable, ValueAnimator animator) {
        float percent = (Float) animator.getAnimatedValue();
        // Thumb open progress runs from 1 back to 0 as the animation advances.
        drawable.thumb.setOpenProgress(1 - percent);
        float newValue = DEFAULT_DOT_TEXT_DISTANCE;
        drawable.scaleTextOffset = ValueUtil.mapValue(SLIDING_DOT_TEXT_DISTANCE, newValue, 1 - percent, newValue);
        drawable.zoomBar.invalidate();
    }
}
