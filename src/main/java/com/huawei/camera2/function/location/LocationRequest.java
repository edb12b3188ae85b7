/*
 * Turns location tagging for camera captures on or off and keeps the capture parameters in step
 * with it. The first set() call builds two listeners and a location manager, registers a receiver
 * for system location-mode changes, and adds activity destroy and pause hooks. Every set() then
 * hands the requested state to recordLocation. recordLocation starts or stops updates and attaches
 * or detaches the pre-capture handler and, on Recorder flows, the recording callback.
 * setLocationParameter posts the current location on the bus and writes the GPS-disabled flag and
 * JPEG location into the capture flow; it runs again on each location update and each system mode
 * change.
 */
package com.huawei.camera2.function.location;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.internal.EmptyMode;
import com.huawei.camera2.api.internal.SlowShutterModeImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

public class LocationRequest implements FunctionInterface.RequestInterface {
    private static final String TAG = LocationRequest.class.getSimpleName();
    private FunctionEnvironmentInterface env;
    private LocationManager locationManager;
    /**
     * Holds the "gps" and "network" listeners, created once and shared with the location manager.
     */
    private GpsListener[] gpsListeners;
    /**
     * The state last applied by recordLocation. Updates are restarted only when a request differs
     * from it, unless forced. The mode-change receiver reapplies it.
     */
    private boolean isLocationOn;

    /**
     * Added only to Recorder capture flows while location is on. GPS requests pause when a capture
     * process starts and resume when it completes, fails or is cancelled.
     */
    Mode.CaptureFlow.CaptureProcessCallback stopRequestGpsDuringRecording = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCanceled() {
            super.onCaptureProcessCanceled();
            locationManager.requestGps(true);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            super.onCaptureProcessCompleted(parameter, result);
            locationManager.requestGps(true);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            super.onCaptureProcessFailed(captureFailure);
            locationManager.requestGps(true);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            super.onCaptureProcessStarted(userEventType);
            locationManager.requestGps(false);
        }
    };

    /**
     * Both listeners call this on a new fix. It re-posts the location and rewrites parameters for
     * whatever mode env reports at that moment. env is assigned in set() before the listeners are
     * created.
     */
    private GpsListener.OnLocationUpdatedListener setParameterOnUpdated = () -> setLocationParameter(env.getMode(), locationManager, env.getBus(), true);

    /**
     * Builds a location change event from the current location.
     *
     * @return the event, or null when no location manager exists yet.
     */
    public GlobalChangeEvent.GpsLocationChanged produceGpsLocationChanged() {
        // Before the first set() call there is no manager, so callers must handle null.
        if (locationManager == null) {
            return null;
        }
        return new GlobalChangeEvent.GpsLocationChanged(locationManager.getCurrentLocation());
    }

    @Override
    public boolean set(@NonNull FunctionEnvironmentInterface environmentInterface, @NonNull String key, boolean immediately, boolean waitSync, boolean storedInDB) {
        env = environmentInterface;

        // Listeners and manager are built lazily and reused, so the receiver and activity hooks
        // are registered only once however often set() runs.
        if (gpsListeners == null) {
            gpsListeners =  new GpsListener[] {
                    new GpsListener("gps", setParameterOnUpdated),
                    new GpsListener("network", setParameterOnUpdated),
            };
        }

        if (locationManager == null) {
            locationManager = new LocationManager(environmentInterface.getContext().getApplicationContext(), gpsListeners);
            // Seeds the system-location flag from the current mode, since the receiver only
            // reports later changes.
            AppUtil.setSysLocationEnable(LocationManager.getLocationMode(env.getContext()) != Settings.Secure.LOCATION_MODE_OFF);
            IntentFilter intentFilter = new IntentFilter("android.location.MODE_CHANGED");
            ActivityUtil.registerReceiver(environmentInterface.getContext(), systemLocationModeChangedReceiver, intentFilter);

            // On activity destroy, unregisters the receiver and releases the manager.
            environmentInterface.getUiService().addOnActivityDestroyListener(() -> {
                ActivityUtil.unregisterReceiver(environmentInterface.getContext(), systemLocationModeChangedReceiver);
                locationManager.onDestroy();
            });

            // On pause, requests "off" without forcing. If location is already off, updates are
            // not stopped again, but handlers are still detached and parameters cleared.
            environmentInterface.getUiService().addOnActivityPauseListener(() -> recordLocation(false, false, locationManager, environmentInterface));
        }

        // Any key other than "on" counts as off. Forcing makes updates restart even when the state
        // did not change.
        AppUtil.setLocationEnable("on".equals(key));
        recordLocation("on".equals(key), true, locationManager, environmentInterface);
        return true;
    }

    private void recordLocation(boolean isLocationOn, boolean forceUpdate, LocationManager locationManager, FunctionEnvironmentInterface env) {
        Log.debug(TAG, "recordLocation isLocationOn=" + isLocationOn + ", forceUpdate=" + forceUpdate);
        // Example: the state is true and a pause passes false, so it flips to false and updates
        // stop. A second unforced false finds no change and skips this block.
        if (forceUpdate || isLocationOn != this.isLocationOn) {
            this.isLocationOn = isLocationOn;
            Log log = isLocationOn ? Log.begin(TAG, "recordLocation startReceivingLocationUpdates") :
                    Log.begin(TAG, "recordLocation stopReceivingLocationUpdates");
            if (isLocationOn) {
                locationManager.startReceivingLocationUpdates();
            } else {
                locationManager.stopReceivingLocationUpdates();
            }
            log.end();
        }
        // Attaching or detaching handlers and writing parameters runs on every call, not only when
        // the state changes.
        if (!isLocationOn) {
            if (env.getMode().getCaptureFlow() instanceof Recorder) {
                env.getMode().getCaptureFlow().removeCaptureProcessCallback(stopRequestGpsDuringRecording);
            }
            env.getMode().getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
            setLocationParameter(env.getMode(), locationManager, env.getBus(), false);
        } else {
            if (env.getMode().getCaptureFlow() instanceof Recorder) {
                env.getMode().getCaptureFlow().addCaptureProcessCallback(stopRequestGpsDuringRecording);
            }
            env.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
            // Even with the app setting on, location is cleared from captures while the system
            // location mode is off.
            if (LocationManager.getLocationMode(this.env.getContext()) != Settings.Secure.LOCATION_MODE_OFF) {
                setLocationParameter(this.env.getMode(), this.locationManager, this.env.getBus(), true);
            } else {
                setLocationParameter(this.env.getMode(), this.locationManager, this.env.getBus(), false);
            }
        }
    }
    private void setLocationParameter(Mode mode, LocationManager locationManager, Bus bus, boolean enable) {
        // With no bus, no mode, or an EmptyMode there is nothing to update, so it returns without
        // posting.
        if (bus == null || mode == null || mode instanceof EmptyMode) {
            return;
        }
        if (enable) {
            Location location = locationManager.getCurrentLocation();
            Log.debug(TAG, "bus post location = " + (location == null ? "null!" : "not null."));
            // The location may still be null before the first fix; the event is posted anyway.
            bus.post(new GlobalChangeEvent.GpsLocationChanged(location));
            Log.debug(TAG, "mode = " + mode.hashCode() + ", captureFlow = " + mode.getCaptureFlow().hashCode());

            Context context = env.getContext();

            // When any bit masked by 7 is set in the entry type, only the GPS-disabled flag is
            // written and no location goes into the capture, although location is on.
            if ((ActivityUtil.getCameraEntryType((Activity) context) & 7) != 0
                    && context instanceof Activity) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.GPS_LOCATION_DISABLED_FLAG, (byte) 1);
            } else {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.GPS_LOCATION_DISABLED_FLAG, (byte) 0);
                mode.getCaptureFlow().setParameter(CaptureRequest.JPEG_GPS_LOCATION, location);
                // Slow shutter mode also gets the flag and the location on its preview flow.
                if (mode instanceof SlowShutterModeImpl) {
                    mode.getPreviewFlow().setParameter(CaptureRequestEx.GPS_LOCATION_DISABLED_FLAG, (byte) 0);
                    mode.getPreviewFlow().setParameter(CaptureRequest.JPEG_GPS_LOCATION, location);
                }
            }
            // One-shot trace. Once a valid location arrives while a trace is pending, the flag is
            // cleared before tracing, so later updates do not trace again.
            if (AppUtil.isNeedTrace() && !AppUtil.isLocationInvalid(location)) {
                AppUtil.setIsNeedTrace(false);
                Storage.traceLocation(context.getApplicationContext().getContentResolver(), AppUtil.getNeedTraceList(), location, 0);
            }
        } else {
            Log.debug(TAG, "bus post location null.");
            // A null event tells subscribers that no location is available.
            bus.post(new GlobalChangeEvent.GpsLocationChanged(null));
            mode.getCaptureFlow().setParameter(CaptureRequestEx.GPS_LOCATION_DISABLED_FLAG, (byte) 1);
            if (mode instanceof SlowShutterModeImpl) {
                mode.getPreviewFlow().setParameter(CaptureRequestEx.GPS_LOCATION_DISABLED_FLAG, (byte) 1);
            }
        }
    }

    /**
     * On a system location mode change, updates the global flag, then forces recordLocation with
     * the user's current setting. This lets the capture parameters follow the new system state.
     */
    private BroadcastReceiver systemLocationModeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int locationMode = LocationManager.getLocationMode(context);
            Log.debug(TAG, "system location mode changed to: " + locationMode);

            if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                AppUtil.setSysLocationEnable(true);
            } else {
                AppUtil.setSysLocationEnable(false);
            }

            recordLocation(isLocationOn, true, locationManager, env);
        }
    };

    /**
     * Runs before each capture while location is on. It takes the latest location, stamps it with
     * the current time and writes it as the JPEG GPS location.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {

        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            Location location = locationManager.getCurrentLocation();
            if (location != null) {
               location.setTime(System.currentTimeMillis());
            }
            Log.debug(TAG, "mode = " + env.getMode().hashCode() + ", captureFlow = " + env.getMode().getCaptureFlow().hashCode());
            env.getMode().getCaptureFlow().setParameter(CaptureRequest.JPEG_GPS_LOCATION, location);
            // Completes the promise so the capture flow can go on; it is reached whether or not a
            // location exists.
            promise.done();
        }

        @Override
        public int getRank() {
            return 120;
        }
    };
}
