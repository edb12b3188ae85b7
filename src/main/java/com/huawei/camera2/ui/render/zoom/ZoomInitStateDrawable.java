/*
 * Draws and drives the collapsed ("INIT") zoom ruler: a row of dots with a big dot for each quick
 * zoom choice, and a thumb fixed at the bar's centre. The ruler is drawn from firstDotX, which
 * slideAnimator moves toward targetFirstDotX so that the selected choice's big dot lands under the
 * thumb. Touch handlers share quickChoiceIndex and quickChoiceIndexes. A tap on a dot selects that
 * choice, and a tap on the thumb cycles to the next one. A long press, an upward swipe or a drag
 * past the touch slop switches the state manager to OPEN. init must run before draw or any touch
 * handling does anything, because isEnable and the index list are set there.
 */
package com.huawei.camera2.ui.render.zoom;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ShadowUtil;
import com.huawei.camera2.utils.VibrateUtil;

import app.anim.AnimationInterpolator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Quick choice i is always represented by dot i * QUICK_CHOICE_INDEX_OFFSET_IN_PREVIEW. With three
 * choices the ruler has 11 dots, and the big ones are 0, 5 and 10.
 */
public class ZoomInitStateDrawable extends ZoomBaseDrawable {
    private static final String TAG = ZoomInitStateDrawable.class.getSimpleName();
    private static final int CIRCLE_DEGREE = 360;
    private static final int HALF_CIRCLE_DEGREE = 180;
    private static final int SMALL_DOT_INITIAL_ALPHA = 51;
    /**
     * Pixel gap between neighbouring ruler dots. It is converted from dp once, when the class
     * loads.
     */
    private static final float DOT_SPACE = AppUtil.dpToPixel(6.5f);
    /**
     * Trimmed from the right edge of the touch area in isDownEventOutsideAreaOld.
     */
    private static final float THUMB_EXCESS_WIDTH = AppUtil.dpToPixel(12);
    /*
     * Only quick choices in the range of 3 positive offsets
     * and 3 negative offsets correspond to quick response
     */
    private static final int QUICK_CHOICE_RESPONSE_AREA = 3;
    /**
     * Delay before a held touch switches to OPEN. Lifting the finger or sliding before it elapses
     * cancels the pending runnable.
     */
    private static final long LONG_PRESS_DELAY_MS = 300;
    private static final int QUICK_CHOICE_INDEX_OFFSET_IN_PREVIEW = 5;
    private Paint bigPaintDot;
    private Paint smallPaintDot;
    private boolean isEnable = false;
    private float currentValue;
    // The first dot's X position in the ruler
    private float firstDotX;
    // The quick choice index
    private int quickChoiceIndex;
    /**
     * Destination of firstDotX during a slide animation, equal to half the bar width minus the
     * selected dot index times DOT_SPACE.
     */
    private float targetFirstDotX;

    // The quick choices number, every quick choice is corresponded to a big dot
    private int quickChoicesNum;
    // The index of each quick choices, quickChoiceIndexes stores the index of every big dot
    private List<Integer> quickChoiceIndexes = new ArrayList<>(10);

    /**
     * Created lazily and reused, so removeCallbacks always finds the runnable that was posted
     * earlier.
     */
    private Runnable longPressRunnable;
    private ValueAnimator slideAnimator;
    private ZoomAnim zoomAnimation;

    ZoomInitStateDrawable(ZoomBar zoomBar, ZoomStateManager zoomStateManager, ZoomDataManager dataManager,
                          ZoomAnim zoomAnimation) {
        super(zoomBar, zoomStateManager, dataManager, zoomAnimation);
        this.zoomAnimation = zoomAnimation;
        bigPaintDot = new Paint(Paint.ANTI_ALIAS_FLAG);
        bigPaintDot.setStyle(Paint.Style.FILL);
        bigPaintDot.setColor(Color.WHITE);
        // Shadow alpha 153 is the full-opacity value that setPaintAlphaPercent scales by
        // fadeInOutProgress.
        bigPaintDot.setShadowLayer(2.0f, 0, 0, Color.argb(153, 0, 0, 0));

        smallPaintDot = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallPaintDot.setStyle(Paint.Style.FILL);
        smallPaintDot.setColor(Color.WHITE);
        smallPaintDot.setAlpha(SMALL_DOT_INITIAL_ALPHA);
        // Starts fully visible; fadeInOut lowers this later.
        fadeInOutProgress = 1.0f;
        thumb.init(ZoomUtils.State.INIT);
        initAnimator();
    }

    /**
     * Stops a running slide and leaves firstDotX at whatever intermediate position it had reached.
     */
    public void cancelSlideAnimator() {
        if (slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
    }

    /**
     * Horizontal distance between two adjacent big dots, five DOT_SPACE gaps. About 32.5 dp.
     */
    public static float getEachQuickChoiceDistance() {
        return DOT_SPACE * QUICK_CHOICE_INDEX_OFFSET_IN_PREVIEW;
    }

    /**
     * Aims the ruler so the chosen ratio's big dot ends under the centred thumb, then restarts the
     * slide from the current firstDotX. For example, with width 1000 px, DOT_SPACE 13 px and dot
     * 10, the target is 500 - 130 = 370. If the ratio maps outside the index list, the old target
     * is kept and the animation still runs.
     */
    private void animateToValue(float zoomRatio) {
        int newIndex = zoomDataManager.getQuickChoiceIndex(zoomRatio);
        if (newIndex >= 0 && newIndex < quickChoiceIndexes.size()) {
            int dotIndex = quickChoiceIndexes.get(newIndex);
            targetFirstDotX = zoomBar.getWidth() * 0.5f - (float) dotIndex * DOT_SPACE;
        }
        if (slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        slideAnimator.start();
        // Pushes the clipped ratio to the bar right away, while the ruler is still sliding.
        updateZoomValue(zoomRatio);
    }

    private void drawCircle(Canvas canvas, float radius, float posX, Paint paint) {
        canvas.drawCircle(posX, centerY, radius, paint);
    }

    /**
     * Hides dots covered by the thumb. Dots become big only when at least two quick choices exist,
     * so a single choice draws one small dot.
     */
    private void drawDot(Canvas canvas, int dotIndex, float posX, List<Integer> quickChoiceIndexes) {
        if (isInThumb(posX)) {
            return;
        }
        float dotRadius = ZoomUtils.RULER_SMALL_DOT_RADIUS;
        Paint paint = smallPaintDot;
        if (quickChoiceIndexes.contains(dotIndex) && quickChoicesNum >= 2) {
            // Quick choice dots are multiples of five, so dividing by five recovers the choice's
            // position in the list.
            int choiceIndex = dotIndex / QUICK_CHOICE_INDEX_OFFSET_IN_PREVIEW;
            if (choiceIndex < 0 || choiceIndex >= zoomDataManager.getQuickChoices().size()) {
                dotRadius = ZoomUtils.RULER_BIG_DOT_RADIUS;
                paint = bigPaintDot;
            } else {
                float zoomValue = zoomDataManager.getQuickChoices().get(choiceIndex).getZoomValue();
                // In super tele macro mode, a choice of exactly 3.5 or 4.0 is drawn as an icon
                // instead of a dot.
                if (zoomBar.isSuperTeleMacro()
                        && dotIndex % 5 == 0
                        && (Float.compare(zoomValue, 3.5f) == 0
                        || Float.compare(zoomValue, 4.0f) == 0)) {
                    drawDotImage(canvas, posX);
                    return;
                }
                dotRadius = ZoomUtils.RULER_BIG_DOT_RADIUS;
                paint = bigPaintDot;
            }
        }
        drawCircle(canvas, dotRadius, posX, paint);
    }

    /**
     * Draws the icon centred on the dot. The image is rotated to follow the device orientation,
     * and its alpha is scaled by the fade progress. Nothing is drawn if the bitmap could not be
     * created.
     */
    private void drawDotImage(Canvas canvas, float posX) {
        float posY = centerY;
        Bitmap bitmap = ShadowUtil.createShadowedBitmap(AppUtil.getDrawable(R.drawable.ic_super_tele));
        if (bitmap != null) {
            int degree = zoomDataManager.getOrientation();
            // Counter-rotate the image when the orientation is not a multiple of 180 degrees.
            if (degree % 180 != 0) {
                // At 90 degrees the icon is rotated 270 in left-to-right layouts and -270 in
                // right-to-left layouts.
                degree = AppUtil.isLayoutDirectionRtl() ? degree - CIRCLE_DEGREE : CIRCLE_DEGREE - degree;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotationBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Centres the icon using the unrotated width for both axes.
            float halfImageSize = bitmap.getWidth() / 2f;
            // Use BigDecimal to minus float.
            float x = BigDecimal.valueOf(posX).subtract(BigDecimal.valueOf(halfImageSize)).floatValue();
            float y = BigDecimal.valueOf(posY).subtract(BigDecimal.valueOf(halfImageSize)).floatValue();

            Paint drawPaint = new Paint();
            drawPaint.setAntiAlias(true);
            drawPaint.setFilterBitmap(true);
            drawPaint.setAlpha((int) (255 * fadeInOutProgress));
            canvas.drawBitmap(rotationBitmap, x, y, drawPaint);
        } else {
            Log.pass();
        }
    }

    /**
     * A single choice yields no dots. Otherwise each gap between choices adds five dots, plus one
     * for the last choice. For four choices that is 3 * 5 + 1 = 16.
     */
    private int getDotsTotalCount() {
        if (quickChoicesNum <= 1) {
            return 0;
        }
        // One quick choice corresponding to five dots
        return (quickChoicesNum - 1) * QUICK_CHOICE_INDEX_OFFSET_IN_PREVIEW + 1;
    }

    // Judge which quick choice index the touch X in to.
    private int getQuickChoiceIndexByPosition(float posX) {
        // Rebuilds the ruler origin from the current quickChoiceIndex instead of reading
        // firstDotX, so a tap during a slide is measured against the resting layout.
        float x = zoomBar.getWidth() * 0.5f - getEachQuickChoiceDistance() * quickChoiceIndex;
        // The cast truncates toward zero. With an origin of 435, a DOT_SPACE of 13 and a touch at
        // 570, the result is 135 / 13 = 10.38, giving dot 10.
        int dotIndex = (int) ((posX - x) / DOT_SPACE);
        int quickChoicesIndexesLength = quickChoiceIndexes.size();
        // Each big dot accepts touches within three dots on either side. Big dots are five apart,
        // so these windows overlap, and the earlier choice wins on the shared dots.
        for (int i = 0; i < quickChoicesIndexesLength; i++) {
            if (Math.abs(quickChoiceIndexes.get(i) - dotIndex) <= QUICK_CHOICE_RESPONSE_AREA) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An empty choice list still yields a single index, 0. This keeps quickChoiceIndexes.get(0)
     * valid and makes quickChoicesNum at least 1 after init.
     */
    private List<Integer> getQuickChoiceIndexes(List<ZoomChoice> choices) {
        List<Integer> indexes = new ArrayList<>(choices.size());
        if (choices.size() == 0) {
            indexes.add(0, 0);
            return indexes;
        }
        for (int index = 0; index < choices.size(); ++index) {
            indexes.add(index, index * QUICK_CHOICE_INDEX_OFFSET_IN_PREVIEW);
        }
        return indexes;
    }

    /**
     * A 350 ms slide from 0 to 1. Each frame moves firstDotX toward targetFirstDotX through
     * onSlideAnimatorUpdate.
     */
    private void initAnimator() {
        slideAnimator = ValueAnimator.ofFloat(0f, 1f);
        slideAnimator.setInterpolator(new AnimationInterpolator());
        slideAnimator.setDuration(350);
        slideAnimator.addUpdateListener(this::onSlideAnimatorUpdate);
    }

    public void onSlideAnimatorUpdate(ValueAnimator animation) {
        float val = (Float) animation.getAnimatedValue();
        // The current firstDotX is passed back in on every frame, so the mapping starts from
        // wherever the last frame left the ruler.
        firstDotX = ValueUtil.mapValue(targetFirstDotX, firstDotX, val, firstDotX);
        zoomBar.invalidate();
    }

    /**
     * Static form of {@link #onLongPressTriggered()} for the outlined runnables.
     */
    public static void onLongPressTriggered(ZoomInitStateDrawable drawable) {
        drawable.onLongPressTriggered();
    }

    /**
     * Fires after LONG_PRESS_DELAY_MS of holding. It opens the full zoom bar, sets the bar's
     * custom quick response flag to 1 and gives haptic feedback.
     */
    private void onLongPressTriggered() {
        Log.debug(TAG, "long press to open state");
        zoomStateManager.switchState(ZoomUtils.State.OPEN);
        zoomBar.setCustomZoomQuickResponse((byte) 1);
        VibrateUtil.doClick();
    }

    /**
     * Announces to the camera HAL the zoom that the pending touch would select, before the finger
     * lifts. A touch on the thumb, or any touch in screen-reader mode, announces the next choice,
     * wrapping to 0. Elsewhere, only a hit on a different choice is announced.
     */
    private void sendDynamicStateAndTargetZoom2Hal(float posX) {
        if (isInThumb(posX) || AppUtil.isInScreenReadMode()) {
            int quickChoiceIndex = this.quickChoiceIndex;
            quickChoiceIndex = quickChoiceIndex + 1 >= zoomDataManager.getQuickChoiceSize() ? 0 : quickChoiceIndex + 1;
            if (quickChoiceIndex <= zoomDataManager.getQuickChoices().size() - 1) {
                Log.info(TAG, "updateHalDynamicState");
                zoomBar.updateHalDynamicState(true, zoomDataManager.getQuickChoices().get(quickChoiceIndex)
                        .getZoomValue());
            }
        } else {
            int index = getQuickChoiceIndexByPosition(posX);
            // Only when quick choice index has changed, can we send zoom to hal
            if (index != -1 && index != quickChoiceIndex && index < zoomDataManager.getQuickChoiceSize()) {
                ZoomChoice zoomChoice = zoomDataManager.getQuickChoices().get(index);
                if (zoomChoice != null) {
                    zoomBar.updateHalDynamicState(true, zoomChoice.getZoomValue());
                }
            }
        }
    }

    /**
     * Does nothing when the bar cannot open. Removing the runnable before posting ensures only one
     * long-press timer is pending.
     */
    private void setOnLongPress() {
        if (!zoomBar.isSupportOpenState()) {
            return;
        }
        if (longPressRunnable == null) {
            longPressRunnable = this::onLongPressTriggered;
        }
        zoomStateManager.getMainHandler().removeCallbacks(longPressRunnable);
        zoomStateManager.getMainHandler().postDelayed(longPressRunnable, LONG_PRESS_DELAY_MS);
    }

    /**
     * Scales the big dot's shadow and alpha and the small dot's alpha by the fade progress. At
     * progress 0.5 this gives shadow 76, big dot 127 and small dot 25. It runs on every draw, so
     * it also restores the alpha that setPaintColor overwrites.
     */
    private void setPaintAlphaPercent() {
        bigPaintDot.clearShadowLayer();
        bigPaintDot.setShadowLayer(2.0f, 0, 0, Color.argb((int) (fadeInOutProgress * 153.0f), 0, 0, 0));
        bigPaintDot.setAlpha((int) (255 * fadeInOutProgress));
        smallPaintDot.setAlpha((int) (SMALL_DOT_INITIAL_ALPHA * fadeInOutProgress));
        thumb.setPaintAlphaPercent();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!isEnable) {
            return;
        }
        super.draw(canvas);
        setPaintAlphaPercent();

        int dotsTotalCount = getDotsTotalCount();
        // A firstDotX at or below about zero is treated as not yet positioned, and is rebuilt from
        // the current choice.
        if (firstDotX < 1e-05) {
            firstDotX = zoomBar.getWidth() * 0.5f - (float) quickChoiceIndexes.get(quickChoiceIndex) * DOT_SPACE;
        }
        float dotX = firstDotX;
        for (int dotIndex = 0; dotIndex < dotsTotalCount; dotIndex++) {
            drawDot(canvas, dotIndex, dotX, quickChoiceIndexes);
            dotX += DOT_SPACE;
        }
        // The thumb is drawn after the dots so it stays on top at the centre.
        drawThumb(canvas, zoomBar.getWidth() * 0.5f, centerY);
    }

    @Override
    public void fadeInOut(float fadeValue) {
        // A full-opacity request made while the camera mode is switching is forced to 0, so the
        // ruler stays hidden.
        if (MathUtil.floatEqual(fadeValue, 1f) && zoomBar.isSwitchingMode()) {
            fadeValue = 0f;
        }
        this.fadeInOutProgress = fadeValue;
        thumb.fadeInOut(fadeInOutProgress);
    }

    @Override
    public void init(boolean needAnim) {
        super.init(needAnim);
        List<ZoomChoice> zoomValues = zoomDataManager.getQuickChoices();
        quickChoiceIndexes = getQuickChoiceIndexes(zoomValues);
        quickChoicesNum = quickChoiceIndexes.size();
        isEnable = quickChoicesNum > 0;
        quickChoiceIndex = zoomDataManager.getQuickChoiceIndex(currentValue);
        targetFirstDotX = zoomBar.getWidth() * 0.5f
                - quickChoiceIndexes.get(quickChoiceIndex) * DOT_SPACE;
    }

    /**
     * Treats any touch as outside while disabled, and none as outside in screen-reader mode. The
     * hit box is as wide as adapterLayout, centred on the bar. Vertically it spans from the bar's
     * bottom up by the layout's height plus 24 dp. Landscape types instead use the top 68 dp.
     */
    @Override
    public boolean isDownEventOutsideArea(float x, float y, LinearLayout adapterLayout, UiType uiType) {
        if (!isEnable) {
            return true;
        }
        if (AppUtil.isInScreenReadMode()) {
            return false;
        }
        float rightX, leftX, topY, bottomY;
        // The width is halved by integer division before rounding, so a 301 px layout gives 150.
        float realWidth = Math.round(adapterLayout.getWidth() / 2);
        rightX = zoomBar.getWidth() * 0.5f + realWidth;
        leftX = zoomBar.getWidth() * 0.5f - realWidth;
        topY = zoomBar.getHeight() - adapterLayout.getHeight() - AppUtil.dpToPixel(24);
        bottomY = zoomBar.getHeight();
        if (isLayoutLandScape(uiType)) {
            int bottomDpToPixel = AppUtil.dpToPixel(36) + AppUtil.dpToPixel(32);
            topY = 0f;
            bottomY = bottomDpToPixel;
        }
        // Phone and alternate multi-window layouts get an extra margin of 34 dp on each side, 20
        // dp above and 14 dp below.
        if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW) {
            rightX = rightX + AppUtil.dpToPixel(34);
            leftX = leftX - AppUtil.dpToPixel(34);
            topY = topY - AppUtil.dpToPixel(20);
            bottomY = bottomY + AppUtil.dpToPixel(14);
        }

        Log.debug(TAG, "real width = " + realWidth + "  ,startX = {}, endX = {}, startY = {}, endY = {}",
                leftX, rightX, topY, bottomY);
        return x < leftX || x > rightX || y < topY || y > bottomY;
    }

    /**
     * Box spanning from the leftmost to the rightmost big dot as laid out around the current
     * choice, padded by the thumb. With three choices and the current one in the middle, it
     * extends one quick choice distance on each side.
     */
    @Override
    public boolean isDownEventOutsideAreaOld(float x, float y) {
        if (!isEnable) {
            return true;
        }
        if (AppUtil.isInScreenReadMode()) {
            return false;
        }
        int currentIndex = zoomDataManager.getQuickChoiceIndex(currentValue);
        int lastQuickChoiceIndex = zoomDataManager.getQuickChoiceSize() - 1;
        // Keeps the right span from going negative when there are no quick choices.
        if (lastQuickChoiceIndex < 0) {
            lastQuickChoiceIndex = 0;
        }
        float distanceLeft = currentIndex * getEachQuickChoiceDistance();
        float distanceRight = (lastQuickChoiceIndex - currentIndex) * getEachQuickChoiceDistance();
        float leftBorder = zoomBar.getWidth() * 0.5f - distanceLeft - ZoomUtils.THUMB_RADIUS_DEFAULT
                - getThumbWidth() * 0.5f;
        float rightBorder = zoomBar.getWidth() * 0.5f + distanceRight + ZoomUtils.THUMB_RADIUS_DEFAULT
                + getThumbWidth() * 0.5f - THUMB_EXCESS_WIDTH;
        float topBorder = AppUtil.getDimensionPixelSize(R.dimen.zoom_after_surfaceview_bottom_distance);
        float bottomBorder = zoomBar.getHeight();
        return x < leftBorder || x > rightBorder || y < topBorder || y > bottomBorder;
    }

    protected boolean isLayoutLandScape(UiType uiType) {
        return uiType == UiType.TAH_FULL || uiType == UiType.ALT_FOLD;
    }

    /**
     * With exactly one choice, a bar that can open enters the circular zoom bar immediately
     * instead of waiting for a long press. Under automated monkey testing that entry is skipped.
     */
    @Override
    public boolean newOnActionDown(float x, float y, int pointerId) {
        Log.debug(TAG, "new touch down in init state");
        super.newOnActionDown(x, y, pointerId);

        // check if the state only set one of quickChoiceIndexes
        if (quickChoiceIndexes.size() == 1 && zoomBar.isSupportOpenState()) {
            if (AccessibilityUtil.isUserInMonkey()) {
                Log.info(TAG, "quick size one no need open in monkey");
                return true;
            }
            zoomBar.setLongPressOnlyOneButtonRunnable();
            zoomBar.processEnterCirCleZoomBar();
        } else {
            Log.info(TAG, "set on long press in init state");
            zoomBar.setOnLongPress();
        }
        return true;
    }

    @Override
    public boolean newOnActionMove(float x, float y, int pointerId) {
        // A move that did not start in this state puts the bar back into INIT without animation
        // and consumes the event.
        if (!isDownInCurrentState) {
            this.zoomBar.setZoomStateWithoutAnimation(ZoomUtils.State.INIT);
            return true;
        }

        super.newOnActionMove(x, y, pointerId);
        // Only a horizontal drag past the system touch slop counts. Smaller jitter leaves the long
        // press pending.
        if (Math.abs(this.downX - x) > AppUtil.getScaledTouchSlop()) {
            // When opening is unsupported or a monkey test is running, the gesture is dropped and
            // false is returned.
            if (!this.zoomBar.isSupportOpenState() || AccessibilityUtil.isUserInMonkey()) {
                this.zoomBar.rmvLongPressRawRunnable();
                this.zoomBar.onDisableSlide();
                Log.debug(TAG, "exit zoom open logic when in UserAMonkey");
                return false;
            }
            Log.debug(TAG, "execute move logic in init state and OPEN state layoutChildren once");
            this.zoomBar.rmvLongPressRunnable();
            this.zoomBar.rmvLongPressOnlyOneButtonRunnable();
            // Cleared so later moves of the same gesture do not repeat the switch.
            this.isDownInCurrentState = false;
            this.zoomBar.initBigDotViewsAlpha();
            this.zoomBar.setCurrentState(ZoomUtils.State.OPEN);
            this.zoomStateManager.switchState(ZoomUtils.State.OPEN);
            this.zoomBar.layoutChildren();
            this.zoomBar.updateCircleZoomLayout();
            this.zoomBar.initZoomBarFadeInAnim();
            this.zoomBar.startZoomBarFadeInAnim();
            // The move is forwarded after the switch so the drag continues in whatever drawable
            // the state manager now holds.
            this.zoomStateManager.getActionDrawable().newOnActionMove(x, y, pointerId);
        } else {
            Log.debug(TAG, "do not execute move logic in init state");
        }
        return true;
    }

    @Override
    public boolean newOnActionUp(float x, float y, int pointerId) {
        super.newOnActionUp(x, y, pointerId);
        return true;
    }

    @Override
    public boolean onActionDown(float x, float y) {
        Log.debug(TAG, "touch down");
        if (zoomStateManager.isSwitchAnimating()) {
            return true;
        }
        super.onActionDown(x, y);
        sendDynamicStateAndTargetZoom2Hal(x);
        // check if the state only set one of quickChoiceIndexes
        if (quickChoiceIndexes.size() == 1 && zoomBar.isSupportOpenState()) {
            zoomStateManager.switchState(ZoomUtils.State.OPEN);
        } else {
            setOnLongPress();
        }
        return true;
    }

    @Override
    public boolean onActionMove(float x, float y) {
        if (!isDownInCurrentState) {
            return true;
        }
        if (zoomStateManager.isSwitchAnimating()) {
            return true;
        }
        super.onActionMove(x, y);
        // A horizontal move past the touch slop hands the gesture to the OPEN state, or disables
        // sliding if opening is unsupported. The long-press runnable is removed first so it cannot
        // switch state a second time.
        if (Math.abs(downX - x) > AppUtil.getScaledTouchSlop()) {
            if (!zoomBar.isSupportOpenState()) {
                zoomBar.onDisableSlide();
                return false;
            }
            zoomStateManager.getMainHandler().removeCallbacks(longPressRunnable);
            isDownInCurrentState = false;
            zoomStateManager.switchState(ZoomUtils.State.OPEN);
            zoomStateManager.getActionDrawable().onActionMove(x, y);
        }
        return true;
    }

    @Override
    public boolean onActionUp(float x, float y) {
        Log.debug(TAG, "touch up");
        zoomBar.exitImmersionMode(false);
        // The flag is read before the base handler runs, so the gesture's own value decides
        // whether this release is handled.
        boolean buffer = isDownInCurrentState;
        super.onActionUp(x, y);
        if (!buffer) {
            return true;
        }
        zoomStateManager.getMainHandler().removeCallbacks(longPressRunnable);
        if (zoomDataManager.getQuickChoiceSize() == 0) {
            return true;
        }
        if (zoomStateManager.isSwitchAnimating()) {
            return true;
        }
        // A swipe upward farther than the state manager's threshold opens the bar, and the switch
        // is then completed automatically.
        if (downY - y > ZoomStateManager.SWITCH_STATE_DELTA_Y) {
            zoomStateManager.switchState(ZoomUtils.State.OPEN);
            zoomStateManager.autoSwitch();
            return true;
        }
        if (!isInThumb(x) && !AppUtil.isInScreenReadMode()) {
            // Tapping a different choice's dot selects it and slides the ruler to it. A tap on the
            // current choice, or outside every response window, does nothing.
            int index = getQuickChoiceIndexByPosition(x);
            if (index != -1 && index != quickChoiceIndex) {
                quickChoiceIndex = index;
                ZoomChoice zoomChoice = zoomDataManager.getQuickChoices().get(quickChoiceIndex);
                if (zoomChoice != null) {
                    animateToValue(zoomChoice.getZoomValue());
                }
                VibrateUtil.doClick();
            }
        } else {
            if (zoomDataManager.getQuickChoiceSize() <= 1) {
                return false;
            }
            // when touch up in thumb, setCurrentValue next index
            quickChoiceIndex++;
            if (quickChoiceIndex >= zoomDataManager.getQuickChoiceSize()) {
                quickChoiceIndex = 0;
            }
            animateToValue(zoomDataManager.getQuickChoices().get(quickChoiceIndex).getZoomValue());
            VibrateUtil.doClick();
        }
        return true;
    }

    @Override
    public void onSizeChanged() {
        if (quickChoiceIndex >= 0 && quickChoiceIndex < quickChoiceIndexes.size()) {
            int dotIndex = quickChoiceIndexes.get(quickChoiceIndex);
            firstDotX = zoomBar.getWidth() * 0.5f - (float) dotIndex * DOT_SPACE;
        }
    }

    @Override
    public boolean setCurrentValue(float value) {
        currentValue = value;
        if (!isEnable) {
            return false;
        }
        int oldIndex = quickChoiceIndex;
        quickChoiceIndex = zoomDataManager.getQuickChoiceIndex(currentValue);
        // An index past the dot layout means the quick choices changed, so the layout is rebuilt.
        // In that case the call reports no change.
        if (quickChoiceIndex >= quickChoiceIndexes.size()) {
            init(false);
            return false;
        }
        // The ruler position is left alone while a slide runs, so an incoming value does not cut
        // the animation short.
        if (!slideAnimator.isRunning()) {
            firstDotX = zoomBar.getWidth() * 0.5f
                    - (float) quickChoiceIndexes.get(quickChoiceIndex) * DOT_SPACE;
        }
        if (quickChoiceIndex != oldIndex) {
            return true;
        }
        return false;
    }

    @Override
    public void setPaintColor(int color) {
        super.setPaintColor(color);
        // Paint.setColor also replaces alpha; the next draw reapplies the fade alpha.
        bigPaintDot.setColor(color);
        smallPaintDot.setColor(color);
    }

    /**
     * Update current zoom value and make zoom tips show
     *
     * @param zoom zoom value
     */
    @Override
    public void updateZoomValue(float zoom) {
        if (!isEnable) {
            return;
        }
        // Keeps the reported value within the data manager's minimum and maximum before the bar
        // updates and shows the fading tip.
        float validValue = MathUtil.clip(zoom, zoomDataManager.getMinValue(), zoomDataManager.getMaxValue());
        zoomBar.updateCurrentValueFromDrawable(validValue, true, false);
        zoomBar.showFadeOutTips();
    }
}
