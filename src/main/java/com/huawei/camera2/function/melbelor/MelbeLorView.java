/*
 * Draws a level indicator that rotates to follow sensor readings. updateAngle negates each reading
 * and averages the last five, correcting for the wrap near zero. While the view is visible and the
 * drawn angle lags the reading, a main-looper Handler ticks every 200 ms and starts a 200 ms
 * animator that drives setElapsed. setElapsed moves currentAngle the short way round, snaps it to
 * a multiple of 90, and sets alpha and line width; onDraw passes currentAngle to the renderer.
 */
package com.huawei.camera2.function.melbelor;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.LinkedList;

/**
 * MelbeLorView.
 *
 */
public class MelbeLorView extends View {
    /**
     * Animates the Elapsed property from 0 to 1; ObjectAnimator finds the setter setElapsed by
     * name, which is why that setter carries Keep.
     */
    private final ObjectAnimator elapsedAnimator;
    private final MelbeLorRenderer drawer;
    private final LevelHandler uiHandler;

    private float startAngle;
    private float currentAngle;
    private boolean visible;
    /**
     * Holds the level state from the previous draw, so the screen-reader vibration fires only when
     * the angle enters a level position.
     */
    private boolean wasAligned;
    /**
     * The view's real alpha is requestedAlpha times alphaFactor, which is 1 on a level angle and
     * 0.5 otherwise.
     */
    private float requestedAlpha;
    private float alphaFactor;
    private int rawAngle;
    private int targetAngle;

    /**
     * Holds at most five recent negated readings; hide clears it, so averaging starts over after
     * the next show.
     */
    private final LinkedList<Integer> angleHistory;

    /**
     * @param context A Context object
     */
    public MelbeLorView(@NonNull Context context) {
        super(context);
        wasAligned = false;
        requestedAlpha = 1.0f;
        alphaFactor = 1.0f;
        visible = false;
        angleHistory = new LinkedList<>();
        uiHandler = new LevelHandler(context.getMainLooper());
        elapsedAnimator = ObjectAnimator.ofFloat(this, "Elapsed", new float[]{0.0f, 1.0f});
        elapsedAnimator.setDuration(200L);
        elapsedAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772028));
        drawer = new MelbeLorBitmapRenderer();
        ((MelbeLorBitmapRenderer) drawer).initialize(context);
    }

    /**
     * stop the update.
     */
    public final void stopUpdates() {
        visible = false;
        // Removing every pending message stops the 200 ms loop, but unlike hide this leaves the
        // view visible and the UI callback registered.
        uiHandler.removeCallbacksAndMessages(null);
    }

    // Hides the view.
    public final void hide() {
        Log log = Log.begin("MelbeLorView", "hide horizontal level view");
        visible = false;
        if (this.uiHandler.hasMessages(1)) {
            this.uiHandler.removeMessages(1);
        }
        // Unregisters the UI type listener.
        this.drawer.unregisterUiCallback(getContext());
        invalidate();
        setVisibility(View.GONE);
        if (angleHistory != null) {
            angleHistory.clear();
        }
        log.end();
    }

    /**
     * Updates the angle according to new data from the sensors.
     *
     * @param newAngle the new data.
     */
    public final void updateAngle(int newAngle) {
        if (newAngle == -1) {
            return;
        }
        rawAngle = -newAngle;
        // size is read before the add, so the first five readings are used raw; averaging starts
        // with the sixth reading, and from then on the oldest is dropped to keep five.
        int size = angleHistory.size();

        angleHistory.addLast(rawAngle);
        if (size >= 5) {
            if (angleHistory.size() > 5) {
                angleHistory.removeFirst();
            }
            // Takes the average of angles.
            boolean zeroToNegNinetyFound = false;
            boolean threeHundredSixtyToTwoHundredSeventyFound = false;
            for (int item : angleHistory) {
                if (item <= 0 && item > -90) {
                    zeroToNegNinetyFound = true;
                }
                if (item < -270 && item > -360) {
                    threeHundredSixtyToTwoHundredSeventyFound = true;
                }
            }
            // Values in -360..-270 are shifted up by 360 when readings straddle zero: for -2,
            // -358, -1, -359, 0 the sum becomes -2+2-1+1+0 = 0, not -720, which would average
            // -144.
            int bufferSum = 0;
            for (int item : angleHistory) {
                if (zeroToNegNinetyFound && threeHundredSixtyToTwoHundredSeventyFound
                        && item < -270 && item > -360) {
                    bufferSum += (item + 360);
                } else {
                    bufferSum += item;
                }
            }
            rawAngle = (int) (bufferSum / 5.0f);
        }
        // Only one pending message is allowed at a time; when aligned, none is sent, and a later
        // unaligned reading restarts the loop.
        if (!uiHandler.hasMessages(1) && !isAligned()) {
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
    * Used to determine whether or not the view is aligned with horizontal level.
    *
    * @return true if aligned, else false.
    */
    private boolean isAligned() {
        int currentAngleInt = (int) currentAngle;
        // Aligned means within one degree, and because of the modulo a difference of 360 also
        // counts, e.g. rawAngle -360 with currentAngle 0.
        return Math.abs(rawAngle - currentAngleInt) % 360 <= 1;
    }

    // shows the view.
    public final void show() {
        Log log = Log.begin("MelbeLorView", "show horizontal level view");
        visible = true;
        if (this.uiHandler.hasMessages(1)) {
            this.uiHandler.removeMessages(1);
        }
        this.drawer.registerUiCallback(getContext());
        currentAngle = rawAngle;

        if (HorizonAngleUtil.isLevelAngle(currentAngle)) {
            float levelRatio = currentAngle / 90.0f;
            float levelAngle = levelRatio * 10.0f;
            // Snaps to the nearest multiple of 90: for -89.5 the ratio is -0.994; times 10 minus
            // 0.5 gives -10.44, cast to -10, and integer division by 10 gives -1, so the result is
            // -90.
            currentAngle = (int) (levelRatio > 0.0f ? levelAngle + 0.5f : levelAngle - 0.5f) / 10 * 90;
        }
        this.uiHandler.sendEmptyMessageDelayed(1, 200L);
        invalidate();
        setVisibility(View.VISIBLE);
        log.end();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawer.drawLevel(canvas, currentAngle, getWidth(), getHeight());
        if (AppUtil.isInScreenReadMode()) { // 检查无障碍模式
            boolean curAligned = HorizonAngleUtil.isLevelAngle(currentAngle);
            if (curAligned) { // 当前角度值为水平或者垂直位置时
                if (!wasAligned) {
                    VibrateUtil.doClick(); // 震动反馈
                }
            }
            wasAligned = curAligned;
        }
    }

    @Override
    public final void setAlpha(float alpha) {
        requestedAlpha = alpha;
        super.setAlpha(alpha * alphaFactor);
    }

    // Fix the current angle, according to the animation progress.
    @Keep
    public void setElapsed(float animationProgress) {
        float oldAngle = currentAngle;
        // A difference beyond 180 goes the short way round: start -350 to target -10 differs by
        // 340, so the step covers -20 and ends at -370, which the wrap below turns into -10; the
        // next branch mirrors this.
        if ((targetAngle - startAngle) > 180.001) {
            currentAngle = startAngle + (int) ((targetAngle - startAngle - 360.0f) * animationProgress);
            if (currentAngle < -360.001) { // If the angle become less than -360. increase by full rotation.
                currentAngle += 360.0f;
            }
        } else if ((targetAngle - startAngle) < -180.001) {
            currentAngle = startAngle + (int) ((targetAngle - startAngle + 360.0f) * animationProgress);
            if (currentAngle > 0.0f) { // If the angle become greater than 0, reduce by full rotation.
                currentAngle -= 360.0f;
            }
        } else {
            currentAngle = startAngle + (int) ((targetAngle - startAngle) * animationProgress);
        }

        if (HorizonAngleUtil.isLevelAngle(currentAngle)) {
            float levelRatio = currentAngle / 90.0f;
            float levelAngle = levelRatio * 10.0f;
            currentAngle = (int) (levelRatio > 0.0f ? levelAngle + 0.5f : levelAngle - 0.5f) / 10 * 90;
            // Full alpha applies only within a degree of a multiple of 90; other angles are drawn
            // at half the requested alpha.
            alphaFactor = 1.0f;
        } else {
            alphaFactor = 0.5f;
        }
        // Update alpha to reflect vertical or horizontal alignment.
        super.setAlpha(requestedAlpha * alphaFactor);
        // Update the line width of the renderer to reflect the alignment.
        int lineWidth = HorizonAngleUtil.isLevelAngle(currentAngle)
                ? MelbeLorRenderer.activeLineWidth : MelbeLorRenderer.defaultLineWidth;
        drawer.tickPaint.setStrokeWidth(lineWidth);
        drawer.shadowPaint.setStrokeWidth(lineWidth);
        drawer.currentLineWidth = lineWidth;
        // Alpha and line width are updated even when the angle has not moved; only the redraw is
        // skipped.
        if (Math.abs(oldAngle - currentAngle) <= 1.0E-5d) {
            return;
        }
        invalidate();
    }

    // Handler to update view in UI thread.
    private final class LevelHandler extends Handler {
        LevelHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            // if time for update is due, then update.
            if (message.what == 1 && visible && !isAligned()) {
                // Each tick animates from the angle now drawn to the latest reading, cancelling
                // any unfinished animation first. The loop keeps rescheduling only while the view
                // is visible and unaligned.
                targetAngle = rawAngle;
                startAngle = currentAngle;
                if (elapsedAnimator.isRunning()) {
                    elapsedAnimator.cancel();
                }
                elapsedAnimator.start();
                // Schedule next update.
                uiHandler.sendEmptyMessageDelayed(1, 200L);
            }
        }
    }
}
