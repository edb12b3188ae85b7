/*
 * Draws an animated voice indicator: four short vertical bars whose lengths pulse in staggered
 * sine cycles, centred in the bounds and rotated to follow device orientation. startVoice posts a
 * main-thread runnable that re-posts itself every 50 ms and invalidates, and each draw derives bar
 * lengths from the wall-clock time since the first draw, so redraw timing does not change the
 * motion. Orientation events from the activity Bus drive a RotateHelper, which stores the degree
 * and redraws. UI type callbacks, added with addUiTypeCallback and dropped with
 * removeUiTypeCallBack, reapply the last orientation.
 */
package com.huawei.camera2.ui.element.drawable.unit;

import app.shortcut.AltProductUtil;
import util.LogHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.drawable.configuration.CircleDrawableConfiguration;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;

public class VoiceDrawable extends CircleDrawable {
    private static final int CONVERT_NUMBER = 1000;
    private static final long DELAY_TIME = 50L;
    private static final int INTERVAL_TIME = 200;
    private static final float REPEAT_CYCLE = 0.5f;
    private static final int REPEAT_TIMES = 4;
    private static final int STROKE_WIDTH_DP = 2;
    private static final String TAG = "VoiceDrawable";
    private static final float ZOOM_MULTIPLE_12 = 12.0f;
    private static final float ZOOM_MULTIPLE_13 = 13.0f;
    private static final float ZOOM_MULTIPLE_22 = 22.0f;
    private static final float ZOOM_MULTIPLE_3 = 3.0f;
    private static final float ZOOM_MULTIPLE_4 = 4.0f;
    private static final float ZOOM_MULTIPLE_44 = 44.0f;
    private static final float ZOOM_MULTIPLE_9 = 9.0f;
    private Interpolator mAnimationInterpolator;
    /**
     * Zero means the cycle has not started, and drawIndicator sets it on its first call; stopVoice
     * leaves it unchanged, so a restart continues the same phase.
     */
    private long mAnimStartTime;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards startVoice against posting the runnable twice, which would double the redraw rate.
     */
    private boolean isVoiceRunning;
    private int orientation = 0;
    /**
     * Written by the RotateHelper listener and applied around the square's centre in draw.
     */
    private int rotateDegree;
    private RotateHelper rotateHelper;
    private OnUiTypeChangedCallback uiTypeChangedCallBack = new TaggedUiTypeCallback(this, 0);
    private UiServiceInterface uiService;

    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop if the flag was cleared while this run was pending.
            if (!VoiceDrawable.this.isVoiceRunning) {
                return;
            }
            // Re-posts before invalidating, which gives roughly 20 redraws per second while
            // running.
            VoiceDrawable.this.mHandler.postDelayed(VoiceDrawable.this.mAnimationRunnable, 50);
            VoiceDrawable.this.invalidateSelf();
        }
    };

    public VoiceDrawable(Context context, CircleDrawableConfiguration configuration) {
        super(context, configuration);
        this.paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, converted to pixels and then passed through toBaseDimension.
        this.paint.setStrokeWidth((float) AppUtil.toBaseDimension(AppUtil.dpToPixel(2)));
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setColor(UiUtil.getProductThemeColor());
        // startWidth is the side of the square in which draw lays out the bars.
        this.startWidth = AppUtil.getDimensionPixelSize(R.dimen.video_mute_side_distance);
        // A CycleInterpolator with 0.5 cycles returns sin(πt), rising from 0 to 1 at t = 0.5 and
        // falling back to 0 at t = 1.
        this.mAnimationInterpolator = new CycleInterpolator(0.5f);
        Bus bus = ActivityUtil.getBus(context);
        // Without a Bus no RotateHelper is made, so the indicator stays unrotated and receives no
        // orientation events.
        if (bus != null) {
            this.rotateHelper = new RotateHelper(new RotateHelper.OnSetRotationListener() {
                @Override
                public void setRotation(int degree) {
                    VoiceDrawable.this.rotateDegree = degree;
                    VoiceDrawable.this.invalidateSelf();
                }
            });
            // Applies the orientation returned by RotationUtil before registering, so the first
            // draw already uses it.
            onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
            bus.register(this);
        }
        this.uiService = ActivityUtil.getUiService(context);
    }

    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        this.orientation = event.getOrientationChanged();
        if (this.rotateHelper != null) {
            this.rotateHelper.setRotation(AltProductUtil.adjustAltaRotation(this.orientation), !event.isProducedByRegisterCall());
        }
    }

    public void addUiTypeCallback() {
        if (this.uiService != null) {
            this.uiService.addUiTypeCallback(this.uiTypeChangedCallBack);
        }
    }

    public void removeUiTypeCallBack() {
        if (this.uiService != null) {
            this.uiService.removeUiTypeCallback(this.uiTypeChangedCallBack);
        }
    }

    /**
     * Ignores its arguments and reapplies the stored orientation, passing false as RotateHelper's
     * second argument.
     */
    private void onUiTypeChanged(UiType type, boolean isFoldProductDisplayed) {
        if (this.rotateHelper != null) {
            this.rotateHelper.setRotation(AltProductUtil.adjustAltaRotation(this.orientation), false);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // A zero or negative ratio draws nothing.
        if (this.ratio <= 0.0f) {
            return;
        }
        canvas.save();
        // Moves the origin so the startWidth square is centred in the bounds; for example, a
        // bounds centre of (100, 100) with startWidth 44 puts the origin at (78, 78).
        canvas.translate(((float) getBounds().centerX()) - (((float) this.startWidth) * 0.5f), ((float) getBounds().centerY()) - (((float) this.startWidth) * 0.5f));
        canvas.rotate((float) this.rotateDegree, ((float) this.startWidth) * 0.5f, ((float) this.startWidth) * 0.5f);
        // Flag 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, so the bars are drawn with anti-aliasing
        // and bitmap filtering.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        // Each of the four bars reads the clock itself inside drawIndicator.
        for (int i = 0; i < 4; i++) {
            Paint paint = this.paint;
            drawIndicator(canvas, i, paint, this.startWidth, this.startWidth);
        }
        canvas.restore();
    }

    private void drawIndicator(Canvas canvas, int barIndex, Paint paint, int width, int height) {
        float ratio = this.ratio;
        // Y values lie on a 22-unit grid scaled by ratio and are pushed toward the middle as ratio
        // shrinks; at ratio 1 and height 22, startY is 12, endY is 9 and baseY is 13.
        float startY = (1.0f - ratio) * 0.5f * height + ratio * height * ZOOM_MULTIPLE_12 / ZOOM_MULTIPLE_22;
        float endY = (1.0f - ratio) * 0.5f * height + ratio * height * ZOOM_MULTIPLE_9 / ZOOM_MULTIPLE_22;
        // Bars sit 3 units apart on a 44-unit grid around the centre: barIndex=0..3 gives -4, -1, 2, 5
        // units, e.g. width 44 at ratio 1 gives x = 18, 21, 24, 27.
        float x = (barIndex * ZOOM_MULTIPLE_3 - ZOOM_MULTIPLE_4) * (width * ratio / ZOOM_MULTIPLE_44) + width * 0.5f;
        float baseY = (1.0f - ratio) * 0.5f * height + ratio * height * ZOOM_MULTIPLE_13 / ZOOM_MULTIPLE_22;
        if (this.mAnimStartTime == 0) {
            this.mAnimStartTime = System.currentTimeMillis();
        }
        // Each bar runs the same cycle, shifted by INTERVAL_TIME per index.
        float progress = Math.abs(barIndex * (long) INTERVAL_TIME + (System.currentTimeMillis() - this.mAnimStartTime)) % CONVERT_NUMBER / 1000.0f;
        // An interpolation of 0 gives an offset of startY - baseY (1 unit up at ratio 1), and 1
        // gives endY - baseY (4 units up); at progress 0.7, sin(0.7π) ≈ 0.81 gives about -3.4.
        float offset = (endY - startY) * this.mAnimationInterpolator.getInterpolation(progress) + startY - baseY;
        // The line runs up from baseY, and its end point scales the offset by getRatio() once
        // more.
        canvas.drawLine(x, baseY, x, getRatio() * offset + baseY, paint);
    }

    /**
     * Showing starts the redraw loop and hiding stops it.
     */
    public void setVisible(boolean visible) {
        LogHelper.logBoolean("setVisible = ", visible, "VoiceDrawable");
        if (visible) {
            startVoice();
        } else {
            stopVoice();
        }
    }

    /**
     * Calls made while the loop is already running are ignored.
     */
    public void startVoice() {
        if (!this.isVoiceRunning) {
            this.mHandler.post(this.mAnimationRunnable);
            this.isVoiceRunning = true;
        }
    }

    public void stopVoice() {
        if (this.isVoiceRunning) {
            // Removing the pending runnable stops redraws at once, and the last drawn frame stays
            // on screen.
            this.mHandler.removeCallbacks(this.mAnimationRunnable);
            this.isVoiceRunning = false;
        }
    }

    /**
     * Static entry that TaggedUiTypeCallback uses with kind 0 to reach the private
     * onUiTypeChanged.
     */
    public static void handleUiTypeChanged(VoiceDrawable voiceDrawable, UiType uiType, boolean isFoldProductDisplayed) {
        voiceDrawable.onUiTypeChanged(uiType, isFoldProductDisplayed);
    }
}
