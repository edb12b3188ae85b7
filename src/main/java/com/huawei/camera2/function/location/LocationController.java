/*
 * Switches location recording on or off for the active camera mode and feeds the best fix into
 * captures and saved media. set is the entry point: it builds the provider listeners and the
 * LocationUpdateManager once, registers the system location receiver and the activity pause and
 * destroy listeners, then calls recordLocation. recordLocation starts or stops the tracker and
 * attaches or detaches the pre-capture handler, plus the capture callback for Recorder flows.
 * setLocationParameter then writes LOCATION_DISABLED and JPEG_GPS_LOCATION and posts the fix on
 * the bus. Its on branch ends in tryToTraceLocation, which queues a background task when a trace
 * is pending. The environment, tracker and lastLocation fields are shared by all these paths, so
 * set must run before any of them.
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
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.res.ArgTaskById;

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
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaLib;

import java.util.Arrays;

import capturekeys.CaptureKeys;
import camera.service.StagedCaptureImpl;
import tasks.DelayedLocationRestore;
import tracecache.LocationTraceCache;

/**
 * Singleton that turns location recording on or off for the current mode, feeding GPS data into
 * capture requests and tracing it into saved media.
 */
public final class LocationController implements FunctionInterface.RequestInterface {
    public static final int DEFAULT_VALUE = 0;
    private static final String NORMAL_TAG = "j";
    /**
     * Compared with the age of the best fix in setLocationParameter. The test is strictly greater,
     * so a fix exactly 120000 ms old keeps its own time.
     */
    private static final int REQUEST_MAX_TIME = 120000;
    /**
     * Written only inside the synchronized block of getInstance; the private constructor means
     * this is the only instance ever created.
     */
    private static volatile LocationController instance;
    /**
     * Replaced on every call to set, and read by recordLocation, setLocationParameter, the
     * pre-capture handler and the mode receiver, so they all act on the environment of the latest
     * set. It is null before the first set, which tryToTraceLocation checks for.
     */
    private FunctionEnvironmentInterface environment;
    /**
     * Last state applied by recordLocation. The mode receiver passes it back in with force, so a
     * system location change reapplies the current feature state instead of changing it.
     */
    private boolean locationOn;
    /**
     * Copy of the latest best fix, kept by setLocationParameter; traceLocationAsync writes this
     * object into stored media. A later null fix leaves it at its previous value.
     */
    private Location lastLocation = null;
    /**
     * One GPS and one network provider listener, both forwarding to locationListener; built once
     * in set and given to the tracker's constructor.
     */
    private GpsListener[] gpsListeners;
    /**
     * Created once in set and never replaced or cleared. captureCallback and preCaptureHandler
     * call it directly, so they may only be attached after set has run, which recordLocation
     * ensures since set calls it.
     */
    private LocationUpdateManager tracker;
    /**
     * Guards the one-time registration in set; stopLocation resets it to false, so the next set
     * registers the receiver and activity listeners again.
     */
    private boolean activityListenersRegistered = false;
    /**
     * Bound to the main looper, so restoreTask posted from the pause listener runs on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Receives provider updates from both GpsListener instances; it is built with a reference to
     * this controller.
     */
    private LocationUpdateForwarder locationListener = new LocationUpdateForwarder(this);
    /**
     * Runs after a pause delay to restore location state; cancelled and reposted on every pause so
     * only one is ever pending.
     */
    private DelayedLocationRestore restoreTask = new DelayedLocationRestore(this, 4);
    /**
     * Registered in set for LocationManager.MODE_CHANGED_ACTION and removed in stopLocation; it
     * updates the system flag in AppUtil before reapplying the feature state.
     */
    private BroadcastReceiver modeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A system location mode of 0 means location is off system-wide; any other value
            // counts as enabled.
            int locationMode = LocationUpdateManager.getSystemLocationMode(context);
            androidx.activity.result.MessageLog.debugInt("system location mode changed to: ", locationMode, NORMAL_TAG);
            AppUtil.setSysLocationEnable(locationMode != 0);
            // Forced so the tracker restarts or stops even though the feature switch itself did
            // not change.
            recordLocation(locationOn, true, tracker, environment);
        }
    };
    /**
     * Only attached for Recorder capture flows: updates are paused while a capture runs and
     * resumed on completion, failure or cancel.
     */
    Mode.CaptureFlow.CaptureProcessCallback captureCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            super.onCaptureProcessStarted(userEventType);
            // Stops location requests for the length of a capture; each of the three end callbacks
            // below passes true to start them again, so every started capture must end in one of
            // them.
            tracker.requestLocation(false);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            super.onCaptureProcessCompleted(parameter, result);
            tracker.requestLocation(true);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            super.onCaptureProcessFailed(captureFailure);
            tracker.requestLocation(true);
        }

        @Override
        public void onCaptureProcessCanceled() {
            super.onCaptureProcessCanceled();
            tracker.requestLocation(true);
        }
    };

    private LocationController() {
        super();
        // this class shall not be instantiated other than within this class
    }

    /**
     * Double-checked locking; relies on the volatile field so other threads never see a partly
     * built instance.
     */
    public static LocationController getInstance() {
        // The unsynchronized first check skips the lock once the instance exists; the second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (LocationController.class) {
                if (instance == null) {
                    instance = new LocationController();
                }
            }
        }
        return instance;
    }

    /**
     * Starts or stops the tracker only when the state changes or forceUpdate is set, but always
     * re-syncs callbacks, the pre-capture handler and request parameters.
     */
    private void recordLocation(boolean isLocationOn, boolean forceUpdate, LocationUpdateManager tracker,
                                FunctionEnvironmentInterface environment) {
        Log.debug(NORMAL_TAG, "recordLocation isLocationOn=" + isLocationOn + ", forceUpdate=" + forceUpdate);
        // For example, set always passes forceUpdate true, so a repeated "on" restarts the
        // tracker; the pause listener passes false, so a pause while already off does not call
        // stopLocation again.
        if (forceUpdate || isLocationOn != locationOn) {
            this.locationOn = isLocationOn;
            Log log;
            if (isLocationOn) {
                log = Log.begin(NORMAL_TAG, "recordLocation startReceivingLocationUpdates");
                tracker.startLocation();
            } else {
                log = Log.begin(NORMAL_TAG, "recordLocation stopReceivingLocationUpdates");
                tracker.stopLocation();
            }
            log.end();
        }
        // Callbacks are removed before LOCATION_DISABLED is set so no pre-capture handler writes a
        // location after recording is turned off.
        if (!isLocationOn) {
            // Only Recorder flows had captureCallback added in the on branch, so only they need it
            // removed.
            if (environment.getMode().getCaptureFlow() instanceof Recorder) {
                environment.getMode().getCaptureFlow().removeCaptureProcessCallback(captureCallback);
            }
            environment.getMode().getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
            setLocationParameter(environment.getMode(), tracker, environment.getBus(), false);
        } else {
            if (environment.getMode().getCaptureFlow() instanceof Recorder) {
                environment.getMode().getCaptureFlow().addCaptureProcessCallback(captureCallback);
            }
            environment.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
            // The feature can be on while system location is off; capture parameters then still
            // report location as disabled.
            if (LocationUpdateManager.getSystemLocationMode(this.environment.getContext()) != 0) {
                setLocationParameter(this.environment.getMode(), this.tracker, this.environment.getBus(), true);
            } else {
                setLocationParameter(this.environment.getMode(), this.tracker, this.environment.getBus(), false);
            }
        }
    }

    /**
     * Does nothing without a bus or a real mode, so an EmptyMode never receives location keys.
     */
    private void setLocationParameter(Mode mode, LocationUpdateManager tracker, Bus bus, boolean isUseLocation) {
        if (bus == null || mode == null || mode instanceof EmptyMode) {
            return;
        }
        if (isUseLocation) {
            // getBestLocation may return null; a null is still posted on the bus and passed as
            // JPEG_GPS_LOCATION below.
            Location startLocation = tracker.getBestLocation();
            if (startLocation != null) {
                Log.info(NORMAL_TAG, "setLocationParameter,system location time : " + startLocation.getTime());
                long currnetSysTime = System.currentTimeMillis();
                // A fix older than two minutes (120000 ms) is restamped with the current time
                // rather than dropped.
                if (currnetSysTime - startLocation.getTime() > REQUEST_MAX_TIME) {
                    Log.info(NORMAL_TAG, "setLocationParameter,current system time : " + currnetSysTime);
                    startLocation.setTime(currnetSysTime);
                }
                // lastLocation keeps its own copy, so the rounding of startLocation's time below
                // does not touch it.
                if (this.lastLocation == null) {
                    this.lastLocation = new Location(startLocation);
                } else {
                    this.lastLocation.set(startLocation);
                }
            }
            String locNull = (startLocation == null) ? "null!" : "not null.";
            Log.debug(NORMAL_TAG, "bus post location = " + locNull);
            // The event carries startLocation itself, not the lastLocation copy, so bus listeners
            // hold the same object whose time is truncated to whole seconds further down.
            bus.post(new GlobalChangeEvent.GpsLocationChanged(startLocation));
            Log.debug(NORMAL_TAG, "mode = " + mode.hashCode() + ", captureFlow = " + mode.getCaptureFlow().hashCode());

            // The entry type is read from the context of this.environment, not from the mode
            // argument.
            Context tempContext = this.environment.getContext();
            // Entry types with any of the low three bits set force location off in the capture
            // request.
            if (tempContext instanceof Activity
                    && (ActivityUtil.getCameraEntryType((Activity) tempContext) & 7) != 0) {
                mode.getCaptureFlow().setParameter(CaptureKeys.LOCATION_DISABLED, (byte) 1);
            } else {
                mode.getCaptureFlow().setParameter(CaptureKeys.LOCATION_DISABLED, (byte) 0);
                if (startLocation != null) {
                    long time = startLocation.getTime();
                    // Truncates to whole seconds, e.g. 1699999999876 ms becomes 1699999999000.
                    startLocation.setTime(time / 1000 * 1000);
                }
                // startLocation is passed here even when it is null; when present, its time has
                // just been truncated.
                mode.getCaptureFlow().setParameter(CaptureRequest.JPEG_GPS_LOCATION, startLocation);
                // Slow shutter also reads location from the preview flow, so both flows are kept
                // in step.
                if (mode instanceof SlowShutterModeImpl) {
                    mode.getPreviewFlow().setParameter(CaptureKeys.LOCATION_DISABLED, (byte) 0);
                    mode.getPreviewFlow().setParameter(CaptureRequest.JPEG_GPS_LOCATION, startLocation);
                }
            }
            // Runs on both entry-type branches and traces lastLocation, not startLocation, so an
            // entry type that forces location off still triggers tracing of the kept fix.
            tryToTraceLocation();
        } else {
            Log.debug(NORMAL_TAG, "bus post location null.");
            // Posting null tells bus listeners that no location applies while recording is off;
            // lastLocation is not cleared here.
            bus.post(new GlobalChangeEvent.GpsLocationChanged(null));
            mode.getCaptureFlow().setParameter(CaptureKeys.LOCATION_DISABLED, (byte) 1);
            if (mode instanceof SlowShutterModeImpl) {
                mode.getPreviewFlow().setParameter(CaptureKeys.LOCATION_DISABLED, (byte) 1);
            }
        }
    }

    /**
     * Called at the end of the on branch of setLocationParameter and through requestTraceLocation;
     * it returns quietly until set has stored an environment with a context.
     */
    private void tryToTraceLocation() {
        if (this.environment == null) {
            return;
        }
        final Context context = this.environment.getContext();
        if (context == null) {
            return;
        }
        String loc = lastLocation == null ? "null!" : "not null.";
        Log.debug(NORMAL_TAG, "tryToTraceLocation location = " + loc + " is need trace = " + AppUtil.isNeedTrace()
                + " ,is location invalid = " + AppUtil.isLocationInvalid(lastLocation));

        // Traces only when a trace is pending and lastLocation is valid; the work runs off the
        // main thread.
        if (AppUtil.isNeedTrace() && !AppUtil.isLocationInvalid(lastLocation)) {
            // The task is built with this controller and the context and runs on the shared cached
            // executor, so the caller does not wait for the trace.
            HandlerThreadUtil.CACHED_THREAD_EXECUTOR.execute(new ArgTaskById(4, this, context));
        }
    }

    /**
     * Entry point for the feature value; it always returns true and applies the value at once by
     * calling recordLocation with force. The given environment is stored first, because everything
     * called below reads this.environment.
     */
    @Override
    public boolean set(@NonNull FunctionEnvironmentInterface environment, @NonNull String value, boolean isPreference, boolean applyToPlatform, boolean isAsync) {
        this.environment = environment;
        // Listeners and tracker are created once; later calls only update the on or off state.
        if (this.gpsListeners == null) {
            this.gpsListeners = new GpsListener[]{new GpsListener(LocationManager.GPS_PROVIDER, this.locationListener),
                    new GpsListener(LocationManager.NETWORK_PROVIDER, this.locationListener)};
        }

        if (this.tracker == null) {
            // Built from the application context; the tracker is never discarded, so later
            // activities reuse it with the same listeners.
            this.tracker = new LocationUpdateManager(environment.getContext().getApplicationContext(), this.gpsListeners);
        }
        // Receiver and activity listeners are registered once per activity and again after the
        // activity is destroyed, so they are never added twice.
        if (!this.activityListenersRegistered) {
            this.activityListenersRegistered = true;
            // Seeds the system location flag at registration, so AppUtil has a value before any
            // mode change is broadcast.
            AppUtil.setSysLocationEnable(LocationUpdateManager.getSystemLocationMode(environment.getContext()) != 0);
            IntentFilter filter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
            ActivityUtil.registerReceiver(environment.getContext(), LocationController.this.modeChangeReceiver, filter);
            // The lambda captures this call's environment, so on destroy the receiver is
            // unregistered from the same context it was registered with.
            environment.getUiService().addOnActivityDestroyListener(() -> stopLocation(LocationController.this, environment));
            environment.getUiService().addOnActivityPauseListener(() -> {
                // Passing false without force stops the tracker only if it was on, and detaches
                // the pre-capture handler and capture callback from the mode.
                recordLocation(false, false, LocationController.this.tracker, environment);
                handler.removeCallbacks(restoreTask);
                // Location is stopped on pause and restoreTask runs 5000 ms later unless another
                // pause reposts it.
                handler.postDelayed(restoreTask, 5000);
            });
        }
        // Any value other than "on" turns location off.
        AppUtil.setLocationEnable("on".equals(value));
        recordLocation("on".equals(value), true, this.tracker, environment);

        return true;
    }

    /**
     * Added in the on branch of recordLocation and removed in its off branch; it reads tracker and
     * environment from the controller each time a capture starts.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            // Rank 120 orders this handler among other pre-capture handlers. A missing fix still
            // clears JPEG_GPS_LOCATION and records the no-location time for a later trace.
            Location location = tracker.getBestLocation();
            long time = System.currentTimeMillis();
            if (location != null) {
                // The fix is restamped with the shutter time so the JPEG carries the capture
                // moment.
                location.setTime(time);
                Log.info(NORMAL_TAG, "location time : " + location.getTime());
            }
            Log.debug(NORMAL_TAG, "mode = " + environment.getMode().hashCode()
                    + ", captureFlow = " + environment.getMode().getCaptureFlow().hashCode());
            // Unlike setLocationParameter, this keeps the full millisecond shutter time and does
            // not truncate it to seconds.
            environment.getMode().getCaptureFlow().setParameter(CaptureRequest.JPEG_GPS_LOCATION, location);
            if (location == null) {
                Log.info(NORMAL_TAG, "preHandle location is null, and preHandle time is : " + time);
                // traceLocationAsync later resets this time to 0L when it runs a trace.
                LocationTraceCache.getInstance().setNoLocationTime(time);
            }
            // The promise must always complete, or the capture would not go on.
            promise.done();
        }

        @Override
        public int getRank() {
            return 120;
        }
    };

    /**
     * Always takes the on path of setLocationParameter, whatever the feature switch or system
     * location state; it needs the environment and tracker from an earlier set.
     */
    public static void applyLocation(LocationController instance) {
        instance.setLocationParameter(instance.environment.getMode(), instance.tracker, instance.environment.getBus(), true);
    }

    /**
     * Runs on an executor thread and writes instance.lastLocation twice: to the entries of
     * AppUtil.getNeedTraceList() through Storage, and to the staged capture IDs through MediaLib.
     */
    public static void traceLocationAsync(LocationController instance, Context context) {
        Log log = Log.begin(NORMAL_TAG, "tryToTraceLocation execute in CACHED_THREAD_EXECUTOR");
            // Clears the pending flag and the no-location time first, so a trace that arrives
            // meanwhile is queued again rather than lost.
            AppUtil.setIsNeedTrace(false);
            LocationTraceCache.getInstance().setNoLocationTime(0L);
            Storage.traceLocation(context.getApplicationContext().getContentResolver(), AppUtil.getNeedTraceList(), instance.lastLocation, 0);
            // Update GPS for stage photo
            StagedCaptureImpl stageImplInst = StagedCaptureImpl.getInstance();
            // The boxed Long IDs are unboxed into a primitive array, the form
            // mediaLibraryUpdateGps takes here.
            long[] locationMediaIds = stageImplInst.getNeedTraceList()
                    .stream()
                    .mapToLong(Long::longValue)
                    .toArray();
            Log.debug(NORMAL_TAG, "stagedCapture: update GPS location:" + instance.lastLocation
                    + " for 80 grades media IDs:" + Arrays.toString(locationMediaIds));
            // Staged media IDs are updated with the same lastLocation, then cleared so each ID is
            // written once.
            MediaLib.mediaLibraryUpdateGps(context, locationMediaIds,
                    instance.lastLocation.getLongitude(), instance.lastLocation.getLatitude());
            stageImplInst.clearNeedTraceList();
            log.end();
    }

    public static void stopLocation(LocationController instance, FunctionEnvironmentInterface environment) {
        // Called on activity destroy; unregisters the receiver added in set.
        ActivityUtil.unregisterReceiver(environment.getContext(), instance.modeChangeReceiver);
        instance.activityListenersRegistered = false;
        // The tracker object itself is kept, so the next set reuses it rather than building a new
        // one.
        instance.tracker.stopLocation();
    }

    /**
     * Static route to tryToTraceLocation for code that holds the instance; it does nothing until
     * set has stored an environment.
     */
    public static void requestTraceLocation(LocationController instance) {
        instance.tryToTraceLocation();
    }

}
