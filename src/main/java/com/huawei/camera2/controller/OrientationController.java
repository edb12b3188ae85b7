/*
 * Turns sensor angles from an OrientationEventListener subclass into snapped UI orientations and
 * posts them as OrientationChanged events on the bus. It also forwards angles and sensor data to
 * an OrientationAngleService, but only when that service implements the callback interface. The
 * current orientation lives in a field, and a static compensation that combines it with the
 * display rotation is exposed through getCompensation. While a portrait movie event enables
 * bypass, only orientations in the event's valid array are posted, and the last valid one is kept
 * in lastLandOrientation. pause and resume disable and enable the listener; destory also leaves
 * the bus and unbinds the angle service.
 */
package com.huawei.camera2.controller;

import common.log.text.util.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.OrientationAngleService;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.qcamera.util.Util;

import org.greenrobot.eventbus.Subscribe;

/**
 * Orientation controller will listen to rotation event.
 */
public class OrientationController {
    private static final String TAG = "OrientationController";
    private static final int DEFAULT_LANDSCAPE_ORIENTATION = 270;
    private OrientationListener orientationListener;
    private Context context;
    private Bus bus;
    private int orientation;
    /**
     * Static, so it is shared by all instances and readable through getCompensation without an
     * instance; it is updated only by updateCompensation.
     */
    private static int orientationCompensation;
    private PlatformService platformService;
    private OrientationAngleService.OrientationAngleCallback orientationAngleCallback;
    /**
     * Taken from the portrait movie event and consulted only while isBypass is true.
     */
    private int[] validOrientationArray = null;
    private boolean isBypass = false;
    /**
     * Starts at 270 so that bypass always has a landscape value to report.
     */
    private int lastLandOrientation = DEFAULT_LANDSCAPE_ORIENTATION;

    /**
     * Constructor of OrientationController, will create an OrientationListener and register to event bus.
     * @param context The android context
     * @param bus The event bus
     */
    public OrientationController(@NonNull final Context context, @NonNull final Bus bus, @NonNull PlatformService platformService) {
        this.context = context;
        this.bus = bus;
        orientationListener = new OrientationListener(context, platformService);
        if (platformService != null) {
            this.platformService = platformService;
            OrientationAngleService service = platformService.getService(OrientationAngleService.class);
            // The callback is set only when the service object also implements the callback
            // interface; otherwise angles and sensor data are not forwarded anywhere.
            if (service instanceof OrientationAngleService.OrientationAngleCallback) {
                orientationAngleCallback = (OrientationAngleService.OrientationAngleCallback) service;
            }
        }
        bus.register(this);
        // Seeds the orientation from the sticky event on the bus, so rounding starts from the last
        // posted value.
        orientation = RotationUtil.getStickerOrientationEvent(bus).getOrientationChanged();
    }

    /**
     * Destroy this instance.
     */
    public void destory() {
        orientationListener.disable();
        bus.unregister(this);
        if (platformService != null) {
            platformService.unbindService(OrientationAngleService.class);
        }
    }

    /**
     * Pause this instance.
     */
    public void pause() {
        Log.info(TAG, "pause");
        orientationListener.disable();
    }

    /**
     * Resume this instance.
     */
    public void resume() {
        Log.info(TAG, "resume");
        orientationListener.enable();
    }

    /**
     * Reset orientation listener sensor rate.
     *
     * @param sensorRate Sensor rate
     */
    public void resetOrientationSensorRate(int sensorRate) {
        LogHelper.infoValue("resetOrientationSensorRate:", sensorRate, TAG);
        orientationListener.setSensorRate(sensorRate);
    }

    /**
     * Produce OrientationChanged event
     *
     * @return OrientationChanged event.
     */
    public GlobalChangeEvent.OrientationChanged produceOrientationChanged() {
        // During bypass this reports the last valid landscape orientation instead of whatever the
        // sensor currently gives.
        if (isBypass) {
            return new GlobalChangeEvent.OrientationChanged(lastLandOrientation, true);
        }
        return new GlobalChangeEvent.OrientationChanged(orientation, true);
    }

    /**
     * Enforce orientation. Should be called when enter portrait mode.
     * @param event The event that contains a enable flag and arrays of valid orientations.
     */
    @Subscribe(sticky = true)
    public void enforceOrientation(@NonNull GlobalChangeEvent.PortraitMovieEvent event) {
        Log.info(TAG, "enforceOrientation: " + event.isEnable());
        if (event.isEnable()) {
            isBypass = true;
            this.validOrientationArray = event.getValidOrientationArray();
            // A current orientation that is valid is kept. Otherwise both fields become 270, so
            // later rounding compares against 270. For example, orientation 0 with a valid array
            // of {90, 270} gives 270 for both.
            if (CollectionUtil.contains(validOrientationArray, orientation)) {
                lastLandOrientation = orientation;
            } else {
                lastLandOrientation = DEFAULT_LANDSCAPE_ORIENTATION;
                orientation = DEFAULT_LANDSCAPE_ORIENTATION;
            }
            // Posted on the UI thread with prenotify false.
            AppUtil.runOnUiThread(() -> bus.post(new GlobalChangeEvent.OrientationChanged(lastLandOrientation, false)));
        } else {
            isBypass = false;
            AppUtil.runOnUiThread(() -> bus.post(new GlobalChangeEvent.OrientationChanged(orientation, false)));
        }
    }

    /**
     * Listener that posts orientation changes to the event bus and forwards angles to the angle callback.
     */
    private class OrientationListener extends OrientationEventListener {
        /**
         * Remembers the main-view rotation flag, so a flip of that flag forces a new post even
         * when the rounded orientation is unchanged.
         */
        private boolean wasMainViewRotate90Acw = LandscapeUtil.isMainViewRotate90Acw();

        OrientationListener(Context context, @NonNull PlatformService platformService) {
            super(context, platformService);
        }

        @Override
        protected void onOrientationAngleChanged(int orientation) {
            if (orientationAngleCallback != null) {
                orientationAngleCallback.onOrientationAngleChanged(orientation);
            }
        }

        @Override
        protected int getCacheOrientation() {
            // The orientation last posted on the bus, as its sticky event holds it.
            return RotationUtil.getStickerOrientationEvent(bus).getOrientationChanged();
        }

        @Override
        protected void onSensorDataChanged(float x, float y, float z) {
            if (orientationAngleCallback != null) {
                orientationAngleCallback.onSensorDataChanged(x, y, z);
            }
        }

        @Override
        public void onOrientationChanged(int degree, boolean prenotify) {
            // In PC desk mode only the raw angle is forwarded
            if (HwPcModeUtil.isInPcDeskCurrent()) {
                if (orientationAngleCallback != null) {
                    orientationAngleCallback.onOrientationAngleChanged(degree);
                }
                return;
            }

            // A degree of -1 is ignored entirely: the orientation, the compensation and the angle
            // callback are all left untouched.
            if (degree == -1) {
                return;
            }
            // The converted degree is rounded with hysteresis against the current orientation, so
            // small wobbles do not change it.
            int rotation = roundOrientation(LandscapeUtil.getUiRotateDegreeToPost(degree), orientation);
            boolean isMainViewRotate90Acw = LandscapeUtil.isMainViewRotate90Acw();
            if (orientation != rotation || isMainViewRotate90Acw != wasMainViewRotate90Acw) {
                Log.debug(TAG, "onOrientationChanged " + orientation + " => " + rotation);
                orientation = rotation;
                // The compensation is updated before posting, so listeners reading getCompensation
                // see the new value.
                updateCompensation();

                // In bypass, an orientation outside the valid array still updates the orientation
                // field but is not posted.
                if (!isBypass) {
                    // Prenotify is also forced when the main-view rotation flag has flipped since
                    // the last reading.
                    bus.post(new GlobalChangeEvent.OrientationChanged(orientation, prenotify || isMainViewRotate90Acw != wasMainViewRotate90Acw));
                } else if (CollectionUtil.contains(validOrientationArray, orientation)) {
                    lastLandOrientation = orientation;
                    bus.post(new GlobalChangeEvent.OrientationChanged(lastLandOrientation, prenotify || isMainViewRotate90Acw != wasMainViewRotate90Acw));
                }
            }
            wasMainViewRotate90Acw = isMainViewRotate90Acw;

            // Outside PC desk mode the callback receives the converted UI degree, not the raw
            // sensor degree.
            int curRotationDegree = LandscapeUtil.getUiRotateDegreeToPost(degree);
            if (orientationAngleCallback != null) {
                orientationAngleCallback.onOrientationAngleChanged(curRotationDegree);
            }
        }
    }

    /**
     * round orientation , correction angle
     * @param orientation current angle
     * @param orientationHistory before angle
     * @return an angle by round angle
     */
    private static int roundOrientation(int orientation, int orientationHistory) {
        // The history is kept unless the new angle lies at least 75 degrees from it, measured the
        // short way round. For example, history 0 and new 300 give min(300, 60) = 60, so the
        // result stays 0; new 280 gives 80, so 280 is passed to Util.roundOrientation. A history
        // of -1 always rounds.
        boolean changeOrientation = true;
        if (orientationHistory != -1) {
            int dist = Math.abs(orientation - orientationHistory);
            dist = MathUtil.min(dist, 360 - dist);
            changeOrientation = (dist >= 75);
        }

        if (changeOrientation) {
            return Util.roundOrientation(orientation);
        } else {
            return orientationHistory;
        }
    }

    /**
     * update orientation compensation.
     */
    private void updateCompensation() {
        if (orientation == -1) {
            return;
        }
        // For example, orientation 90 with a display rotation of 270 gives (90 + 270) % 360 = 0.
        final int compensation = (orientation + ActivityUtil.getDisplayRotation(context)) % 360;
        if (orientationCompensation != compensation) {
            orientationCompensation = compensation;
        }
    }

    /**
     * Get orientation compensation.
     * @return Orientation compensation
     */
    public static int getCompensation() {
        return orientationCompensation;
    }
}
