/*
 * Slow-shutter drawable that shows exposure progress with a count ring and reports the end of the
 * exposure to a callback. start with a callback runs only in type 1. It puts the count ring in
 * layer 0, starts the inner and ring drawables and stores the callback. For a counterclockwise
 * ring it also posts endRunnable to report a natural end after the ring duration, then switches to
 * type 2. stop in type 2 halts the ring, cancels that post and reports a manual end, unless
 * updateStopStatus(false) has turned stop off. The no-argument start does nothing.
 */
package com.huawei.camera2.ui.element.drawable.mode;

import app.belmetra.CameraLogHelper;

import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.ui.element.drawable.layer.CompositeDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableLoading;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;
import com.huawei.camera2.utils.Log;

/**
 * exposure drawable
 * shown on ZalnoRiaMode to represent exposure progress
 */
public class SlowShutterModeDrawable extends CompositeDrawable
        implements ModeConfiguration.ShutterButtonExposure, ModeConfiguration.ShutterButtonExposureTime {
    private static final String TAG = "SlowShutterModeDrawable";
    private boolean isPortraitCounting = true;
    /**
     * When false, start dims the shown mid drawable to alpha 128; it is set by setCanStopManual
     * and by the timed start.
     */
    private boolean isSupportStop = true;
    private Handler handler = new Handler(Looper.getMainLooper());

    private ModeConfiguration.ShutterButtonExposure.ShutterButtonExposureCallback zalnoRiaExposureCallback;
    /**
     * Reports onExposureEnd(false) when the ring's duration runs out; stop reports true instead.
     */
    private Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (zalnoRiaExposureCallback != null) {
                zalnoRiaExposureCallback.onExposureEnd(false);
            }
        }
    };

    /**
     * constructor
     *
     * @param mainDrawable    main drawable
     * @param countDrawable   count drawable
     * @param loadingDrawable loading drawable
     */
    public SlowShutterModeDrawable(VideoDrawableLoading mainDrawable,
                                   CountRingDrawable countDrawable, LoadingRingDrawable loadingDrawable) {
        super(mainDrawable, countDrawable, loadingDrawable);
    }

    @Override
    public void start() {
        // do nothing, because " start(ShutterButtonExposureCallback callback)" will replace this
    }

    @Override
    public void stop() {
        if (!isPortraitCounting) {
            Log.debug(TAG, "do not need stop, return");
            return;
        }
        Log.debug(TAG, "stop type :" + getType());
        // Only type 2, which start with a callback sets, has a running exposure to stop.
        if (getType() == 2) {
            countRingDrawable.stop();
            handler.removeCallbacks(endRunnable);
            if (zalnoRiaExposureCallback != null) {
                zalnoRiaExposureCallback.onExposureEnd(true);
            }
        }
    }

    @Override
    public void show() {
        // Refusing show while either ring is running keeps a running exposure or loading animation
        // on screen.
        if (isRunning()) {
            Log.error(TAG, "slow shutter button drawable is running.");
            return;
        }
        super.show();
    }

    @Override
    public boolean isRunning() {
        return loadingRingDrawable.isRunning() || countRingDrawable.isRunning();
    }

    @Override
    public void start(ModeConfiguration.ShutterButtonExposure.ShutterButtonExposureCallback callBack) {
        Log.debug(TAG, "start type :" + getType());
        if (getType() != 1) {
            return;
        }
        if (!isSupportStop) {
            innerDrawable.getShownMidDrawable().setAlpha(128);
        }

        setDrawable(0, countRingDrawable);
        innerDrawable.start();
        countRingDrawable.start();
        this.zalnoRiaExposureCallback = callBack;
        // Example: a 2.5 s exposure gives a 2500 ms duration, so a counterclockwise ring ends
        // through endRunnable 2500 ms later; a clockwise ring posts no timer.
        if (!countRingDrawable.getConfiguration().isClockwise()) {
            // set a timer to finish the exposure automatically after the ring duration
            Log.debug(TAG, "postDelayed endRunnable after:" + countRingDrawable.getConfiguration().getDuration());
            handler.postDelayed(endRunnable, countRingDrawable.getConfiguration().getDuration());
        }
        updateTypeValue(2);
    }

    @Override
    public void removeEndCallback() {
        // Cancels the natural-end timer without calling the callback.
        handler.removeCallbacks(endRunnable);
    }

    /**
     * update whether stop() takes effect
     *
     * @param openFlag whether stop() takes effect
     */
    public void updateStopStatus(boolean openFlag) {
        CameraLogHelper.logDebugWithFlag("updateStopStatus", openFlag, TAG);
        isPortraitCounting = openFlag;
    }

    public void start(ModeConfiguration.ShutterButtonExposure.ShutterButtonExposureCallback callBack,
                      float shutterTime) {
        // Duration and the manual-stop flag are set before start(callBack), which reads both.
        setCurrentExposureTime(shutterTime);
        setCanStopManual(false);
        start(callBack);
    }

    public void setCanStopManual(boolean isManual) {
        this.isSupportStop = isManual;
    }

    @Override
    public void setCurrentExposureTime(float exposureTime) {
        Log.info(TAG, "setCurrentExposureTime :" + exposureTime);
        // The cast to int drops any fraction of a millisecond, so 0.0333 s becomes 33 ms.
        countRingDrawable.getConfiguration().setDuration((int) (exposureTime * 1000));
    }

    /**
     * Sets the drawable type to the specified type
     *
     * @param type drawable type
     */
    public void setType(int type) {
        // Type 1 is what start with a callback requires, and type 2 is what stop acts on.
        updateTypeValue(type);
    }
}
