/*
 * Animates the AR GIF shutter button from four layers: mid, mini and outer circles plus a count
 * ring. A press shrinks the mid and mini circles. start hides the outer circle, runs the ring,
 * records the start time and posts a check after MIN_TIME. onCancel, which show also uses,
 * restores the button at once only if the ring has been up for MIN_TIME. Otherwise the posted
 * check restores it once both the release and zoom-out flags are set. stop and reset cancel
 * pending posts. Rotation comes from the bus through a RotateHelper and is applied to the canvas
 * in draw.
 */
package com.huawei.camera2.ui.element.drawable.mode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration.ShutterButtonAnimatable;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.ui.element.drawable.unit.ArCountRingDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * ar gif stickers capturing drawable
 */
public class ArGifDrawable extends LayerDrawable implements ShutterButtonAnimatable, OnMireNoStateChangedListener {
    /**
     * Minimum time in milliseconds the count ring stays shown after start before a release may
     * restore the button.
     */
    private static final long MIN_TIME = 1750L;

    private CircleDrawable outDrawable;
    private CircleDrawable midDrawable;
    private CircleDrawable miniDrawable;

    private ArCountRingDrawable arCountRingDrawable;
    private Interpolator sharpInterpolator;
    private Context cameraContext;
    private RotateHelper rotateHelper;

    /**
     * Set by zoomOut and cleared by zoomIn and reset; zoomIn acts only while it is set, so a
     * second restore does nothing.
     */
    private boolean isHasZoomOut;
    /**
     * Set by onCancel and cleared by onPressed; the delayed MIN_TIME check needs it to restore.
     */
    private boolean isHasRelease;

    private long startTime;
    /**
     * Main-thread handler for the MIN_TIME check; stop and reset clear every post on it with
     * removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int rotateDegree;

    /**
     * Constructor
     *
     * @param context Context
     * @param count   ArCountRingDrawable
     * @param out     OutCircleDrawable
     * @param mid     MidCircleDrawable
     * @param mini    CircleDrawable
     */
    public ArGifDrawable(Context context, ArCountRingDrawable count, CircleDrawable out, CircleDrawable mid, CircleDrawable mini) {
        // LayerDrawable paints in array order, so mid is drawn first, then mini and outer, with
        // the count ring on top.
        super(new Drawable[]{mid, mini, out, count});
        cameraContext = context;
        arCountRingDrawable = count;
        midDrawable = mid;
        miniDrawable = mini;
        outDrawable = out;
        // The interpolator is fetched by resource id and is shared by the press, release and
        // switch animations.
        sharpInterpolator = DevkitUiUtil.getInterpolator(2130772019);
        Bus cameraBus = ActivityUtil.getBus(cameraContext);
        if (cameraBus != null) {
            rotateHelper = new RotateHelper(this::setRotateDegree);
            // Seeds the current orientation before registering, so the first draw is already
            // rotated.
            onOrientationChanged(RotationUtil.getStickerOrientationEvent(cameraBus));
            cameraBus.register(this);
        }
    }

    private void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The ALT_FOLD UI type adds a fixed -90 degrees on top of the helper's degree.
        int angle = ActivityUtil.getUiService(cameraContext).getUiType() == UiType.ALT_FOLD ? -90 : 0;
        canvas.rotate(angle + rotateDegree, getBounds().centerX(), getBounds().centerY());
        super.draw(canvas);
        canvas.restore();
    }

    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        if (rotateHelper != null) {
            rotateHelper.setRotation(event.getOrientationChanged(), !event.isProducedByRegisterCall());
        }
    }

    private void keyUpAnimation() {
        // Undoes the press: the two circles shrunk in onPressed get a 125 ms update of type 2
        // instead of type 1.
        midDrawable.getConfiguration().update(2, 0, sharpInterpolator, 125L);
        miniDrawable.getConfiguration().update(2, 0, sharpInterpolator, 125L);
        midDrawable.start();
        miniDrawable.start();
    }

    @Override
    public void show() {
        // Showing the button is handled the same way as a release.
        onCancel();
    }

    @Override
    public void startAutoAnimation() {

    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void startLoading() {

    }

    @Override
    public void completeLoading() {

    }

    @Override
    public void start() {
        // zoomOut sets isHasZoomOut before startTime is taken; onCancel later measures elapsed
        // time from startTime.
        zoomOut();
        startTime = System.currentTimeMillis();
        // Example: start at t=0 and release at t=500 makes onCancel wait, and the post at t=1750
        // finds both flags set and restores; a release at t=2000 restores directly in onCancel.
        mHandler.postDelayed(this::startZoomInIfReady, MIN_TIME);
    }

    @Override
    public void stop() {
        // Restores at once regardless of MIN_TIME, then drops the pending check so it cannot
        // restore a second time.
        keyUpAnimation();
        zoomIn();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void zoomIn() {
        if (isHasZoomOut) {
            outDrawable.setAlpha(255);
            arCountRingDrawable.stop();
            isHasZoomOut = false;
        }
    }

    private void zoomOut() {
        outDrawable.setAlpha(0);
        arCountRingDrawable.start();
        isHasZoomOut = true;
    }

    @Override
    public void onCancel() {
        isHasRelease = true;
        // If the ring never started, only the inner circles spring back.
        if (!isHasZoomOut) {
            keyUpAnimation();
        } else if (System.currentTimeMillis() - startTime < MIN_TIME) {
            // the delayed task posted in start() zooms in once the minimum time has passed
        } else {
            keyUpAnimation();
            zoomIn();
        }
    }

    @Override
    public boolean onPressed() {
        // Shrinks mid and mini to ratio 0.8 over 125 ms and clears the release flag, so a pending
        // MIN_TIME check will not restore while the button is still held.
        midDrawable.getConfiguration().update(1, sharpInterpolator, 125L, 0.8f);
        miniDrawable.getConfiguration().update(1, sharpInterpolator, 125L, 0.8f);
        midDrawable.start();
        miniDrawable.start();
        isHasRelease = false;
        return true;
    }

    @Override
    public void reset() {
        // Pending checks are dropped first, so a post cannot restore after the layers are reset to
        // full alpha and ratio 1.
        mHandler.removeCallbacksAndMessages(null);
        arCountRingDrawable.reset();
        if (miniDrawable.isRunning()) {
            miniDrawable.stop();
        }
        midDrawable.setAlpha(255);
        miniDrawable.setAlpha(255);
        outDrawable.setAlpha(255);
        midDrawable.setRatio(1);
        miniDrawable.setRatio(1);
        outDrawable.setRatio(1);
        isHasZoomOut = false;
    }

    @Override
    public void switchTo(@NonNull ImageView view, @NonNull ShutterButtonAnimatable from, @NonNull ShutterButtonAnimatable to) {
        // With no switch animation needed, the target drawable is set on the button and takes over
        // at once.
        if (!UiUtil.isNeedSwitch(from, to)) {
            ((ShutterButton) view).setDrawable(to);
            to.switchFrom(to, from);
            return;
        }
        // The fade lasts 100 ms when the target needs a switch and 200 ms otherwise; the mini
        // circle's end runnable completes the hand-over when its animation ends.
        setDrawableConfig(1, 2, UiUtil.isNeedSwitch(to) ? 100 : 200, 0);
        miniDrawable.getConfiguration().setEndRunnable(() -> applySwitchTo(view, from, to));
        miniDrawable.start();
    }

    private void setDrawableConfig(int zoomType, int fadeType, long fadeDuration, int fadeDelay) {
        // Configures only the mini circle: a 100 ms zoom with no delay down to a minimum ratio of
        // 0.9, plus the given fade type, duration and delay.
        miniDrawable.getConfiguration().setZoomType(zoomType).setInterpolator(sharpInterpolator).setZoomDuration(100L).setMinRatio(0.9f).setZoomDelay(0L).setFadeType(fadeType).setFadeDuration(fadeDuration).setFadeDelay(fadeDelay).updateIsZoomMain();
    }

    private void applySwitchTo(@NonNull ImageView view, @NonNull ShutterButtonAnimatable from, @NonNull ShutterButtonAnimatable to) {
        // For a view that is not a ShutterButton the drawable swap is skipped, but the target
        // still receives switchFrom.
        if (view instanceof ShutterButton) {
            ((ShutterButton) view).setDrawable(to);
        }
        to.switchFrom(to, from);
        // Clearing the end runnable stops a later mini animation from repeating this hand-over.
        clearEndRunnable();
    }

    @Override
    public void switchFrom(@NonNull ShutterButtonAnimatable from, @NonNull ShutterButtonAnimatable to) {
        if (!UiUtil.isNeedSwitch(from, to)) {
            miniDrawable.setAlpha(255);
            midDrawable.setAlpha(255);
            return;
        }
        long fadeDuration = UiUtil.isNeedSwitch(to) ? 100 : 200;
        // When the target needs no switch, mini starts fully transparent and fades in over 200 ms.
        if (!UiUtil.isNeedSwitch(to)) {
            miniDrawable.setAlpha(0);
        }
        setDrawableConfig(2, 1, fadeDuration, 0);
        miniDrawable.start();
    }

    @Override
    public void clearEndRunnable() {
        miniDrawable.getConfiguration().setEndRunnable(null);
    }

    private void startZoomInIfReady() {
        // Both flags are needed: if the button was released before any zoom out, or zoomed out but
        // still held, it is left as is.
        if (isHasRelease && isHasZoomOut) {
            keyUpAnimation();
            zoomIn();
        }
    }

    @Override
    public void onMireNoStart() {
    }

    @Override
    public void onMireNoStop() {
    }

    @Override
    public void onMireNoStartFailure() {
    }

    @Override
    public void onMireNoPause() {
    }

    @Override
    public void onMireNoResume() {

    }

    @Override
    public void switchButtonStatus(boolean isEnable) {

    }

    /**
     * Static form of setRotateDegree, called by the rotation callbacks.
     */
    public static void handleRotation(ArGifDrawable drawable, int degree) {
        drawable.setRotateDegree(degree);
    }
}
