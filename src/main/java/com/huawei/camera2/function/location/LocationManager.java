/*
 * Starts and stops location updates from two providers and picks the newest fix from the listeners
 * that receive them. Entry 0 of the listener array serves GPS and entry 1 serves the network
 * provider. Start and stop requests are posted as messages to a handler on a shared looper, so
 * registration happens on that thread in posting order. A start removes a pending stop for the
 * same provider, and a stop removes a pending start. The AbstractGpsState machine, which begins in
 * StopState, drives startRequestLocation and stopRequestLocation through request, sleep and stop.
 */
package com.huawei.camera2.function.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import app.location.GpsState;

import com.huawei.camera2.function.location.gpsstate.AbstractGpsState;
import com.huawei.camera2.function.location.gpsstate.StopState;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocationUtil;
import com.huawei.camera2.utils.Log;

/**
 * Application interface to receiving location update using location manager <br>
 * in order for users to update and stop location when necessary. When get location update from receivers,
 * this class will also notify the listener.
 */
public class LocationManager implements GpsListener.GpsUpdateListener, GpsManager {

    /**
     * Message codes for usedHandler; each start/stop pair uses them to cancel the opposite pending
     * message.
     */
    private static final int START_RECEIVEING_NETWORK_LOCATION = 1;
    private static final int STOP_RECEIVEING_NETWORK_LOCATION = 2;
    private static final int START_RECEIVEING_GPS_LOCATION = 3;
    private static final int STOP_RECEIVEING_GPS_LOCATION = 4;

    private static final String TAG = "LocationManager";
    /**
     * Minimum interval in milliseconds passed to requestLocationUpdates, with a minimum distance
     * of 0.
     */
    private static final long MIN_TIME = 1000;
    private static final Object LOCATION_THREAD_SYNC_OBJ = new Object();

    private Context usedContext;
    /**
     * Runs on the looper from HandlerThreadUtil, so the do* methods run one at a time on that
     * thread.
     */
    private final Handler usedHandler = new Handler(HandlerThreadUtil.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_RECEIVEING_NETWORK_LOCATION:
                    doStartReceivingLocationUpdatesFromNetwork();
                    break;
                case STOP_RECEIVEING_NETWORK_LOCATION:
                    doStopReceivingLocationUpdatesFromNetwork();
                    break;
                case START_RECEIVEING_GPS_LOCATION:
                    doStartReceivingLocationUpdatesFromGps();
                    break;
                case STOP_RECEIVEING_GPS_LOCATION:
                    doStopReceivingLocationUpdatesFromGps();
                    break;
                default:
                    Log.verbose(TAG, "Unhandled message: " + msg.what);
            }
        }
    };
    private AbstractGpsState gpsState;
    /**
     * Must hold at least two listeners, because index 0 and index 1 are read without a length
     * check.
     */
    private GpsListener[] gpsListeners;

    private android.location.LocationManager locationManager;

    /**
     * Application interface to receiving location update using location manager in order for users to start and <br>
     * stop location update when necessary. When get location update from receivers, this class will also notify
     * the listener.
     *
     * @param context application context
     * @param gpsListeners listener array of various receivers
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings({"EI_EXPOSE_REP2"})
    public LocationManager(Context context, GpsListener[] gpsListeners) {
        usedContext = context;
        this.gpsListeners = gpsListeners;
        for (GpsListener listener : gpsListeners) {
            // Each listener reports back to this object, which forwards updates to the state
            // machine in onGpsUpdate.
            listener.setGpsUpdateListener(this);
        }
        Object object = usedContext.getSystemService(Context.LOCATION_SERVICE);
        if (object instanceof android.location.LocationManager) {
            // Stays null if the system service is not a platform LocationManager, in which case
            // the start methods register nothing.
            locationManager = (android.location.LocationManager) object;
        }
        gpsState = new StopState(this);
    }

    private void clearGpsLocation() {
        // A null or empty array makes this a no-op.
        if (null == gpsListeners || 0 == gpsListeners.length) {
            return;
        }
        for (GpsListener listener : gpsListeners) {
            listener.clearLocation();
        }
    }

    private void doStartReceivingLocationUpdatesFromGps() {
        // The mode is read again on every start, so a settings change between requests takes
        // effect.
        int locationMode = getLocationMode(usedContext);
        if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
            Log.debug(TAG, "startReceivingLocationUpdatesFromGps, system location mode is off");
            return;
        }
        // GPS is requested only in sensors-only or high-accuracy mode; any other mode, such as
        // battery saving, only logs.
        if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY
                || locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            // Drops a stop still queued, so it cannot remove the registration made here.
            usedHandler.removeMessages(STOP_RECEIVEING_GPS_LOCATION);
            if (null != locationManager) {
                try {
                    // A SecurityException or a missing provider is logged, and the listener is
                    // simply not registered.
                    locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
                            MIN_TIME, 0, gpsListeners[0]);
                    Log.debug(TAG, "requestLocationUpdates GPS_PROVIDER " + gpsListeners[0]);
                } catch (SecurityException se) {
                    Log.info(TAG, "fail to request location update, ignore", se);
                } catch (IllegalArgumentException e) {
                    Log.debug(TAG, "provider does not exist " + e.getMessage());
                }
                Log.debug(TAG, "startReceivingLocationUpdatesFromGps");
            }
        } else {
            Log.debug(TAG, "Network Location Provider only");
        }
    }

    private void doStartReceivingLocationUpdatesFromNetwork() {
        if (usedContext == null) {
            return;
        }
        int locationMode = getLocationMode(usedContext);
        if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
            Log.debug(TAG, "startReceivingLocationUpdatesFromNetWork, system location mode is off");
            return;
        }
        // In sensors-only mode the network provider is skipped; high-accuracy and battery-saving
        // modes both request it.
        if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
            Log.debug(TAG, "Network Location Provider disabled, but GPS and other sensors enabled");
        } else {
            usedHandler.removeMessages(STOP_RECEIVEING_NETWORK_LOCATION);
            Log.debug(TAG, "startReceivingLocationUpdatesFromNetWork, location mode: " + locationMode);
            if (null != locationManager) {
                try {
                    locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, MIN_TIME, 0, gpsListeners[1]);
                    Log.debug(TAG, "requestLocationUpdates NETWORK_PROVIDER " + gpsListeners[1]);
                } catch (SecurityException se) {
                    Log.info(TAG, "fail to request location update, ignore", se);
                } catch (IllegalArgumentException e) {
                    Log.debug(TAG, "provider does not exist " + e.getMessage());
                }
                Log.debug(TAG, "startReceivingLocationUpdatesFromNetWork");
            }
        }
    }

    private void doStopReceivingLocationUpdatesFromGps() {
        // Drops a start still queued, so it cannot register again after this removal.
        usedHandler.removeMessages(START_RECEIVEING_GPS_LOCATION);
        try {
            locationManager.removeUpdates(gpsListeners[0]);
            Log.debug(TAG, Log.Domain.MISC, "removeUpdates GPS " + gpsListeners[0]);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "IllegalArgumentException :" + e.getLocalizedMessage());
        } catch (Exception e) {
            // Any other exception from removeUpdates is logged and ignored, so a stop never throws
            // to the handler.
            Log.info(TAG, "fail to remove location listners, ignore", e);
        }
        Log.debug(TAG, Log.Domain.RPT, "stopReceivingLocationUpdatesFromGps");
    }

    private void doStopReceivingLocationUpdatesFromNetwork() {
        usedHandler.removeMessages(START_RECEIVEING_NETWORK_LOCATION);
        try {
            locationManager.removeUpdates(gpsListeners[1]);
            Log.debug(TAG, Log.Domain.MISC, "removeUpdates Network " + gpsListeners[1]);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "IllegalArgumentException :" + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.info(TAG, "fail to remove location listeners, ignore", e);
        }
        Log.debug(TAG, "stopReceivingLocationUpdatesFromNetWork");
    }

    /**
     * Get current locationMode
     *
     * @param context application context
     * @return its value equals to:Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
     * Settings.Secure.LOCATION_MODE_OFF Settings.Secure.LOCATION_MODE_SENSORS_ONLY
     */
    public static int getLocationMode(Context context) {
        if (context == null) {
            // A null context reads as off, which both start methods treat as "do nothing".
            return Settings.Secure.LOCATION_MODE_OFF;
        }
        int systemLocationMode;
        try {
            systemLocationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            Log.debug(TAG, "getLocationMode, systemLocationMode: " + systemLocationMode);
            return systemLocationMode;

        } catch (Settings.SettingNotFoundException e) {
            Log.debug(TAG, "SettingNotFoundException");
            // A device with no LOCATION_MODE setting is also treated as off.
            return Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Returns the system's location mode, read with this manager's context.
     *
     * @return one of Settings.Secure.LOCATION_MODE_*
     */
    public int getLocationMode() {
        return getLocationMode(usedContext);
    }

    /**
     * Opens the system's location access, with this manager's context.
     */
    public void openLocationAccess() {
        LocationUtil.openLocationAccess(usedContext);
    }

    /**
     * get current Location
     *
     * @return current Location
     */
    public Location getCurrentLocation() {
        // Missing fixes count as time 0, and the GPS fix wins only when it is strictly newer.
        // Example: GPS 5000 and network 3000 give diff 2000, so GPS is returned. Equal times, or a
        // null GPS fix, give diff ≤ 0 and return the network fix. If both are null, null is
        // returned.
        if (null == gpsListeners) {
            return null;
        }

        Location gpsLocation = gpsListeners[0].getLastLocation();
        Location newLocation = gpsListeners[1].getLastLocation();

        long diff = 0;
        diff += ((null != gpsLocation) ? gpsLocation.getTime() : 0);
        diff -= ((null != newLocation) ? newLocation.getTime() : 0);

        Location mReturnLocation = (diff > 0) ? gpsLocation : newLocation;

        if ((null == gpsLocation) && (null == newLocation)) {
            Log.info(TAG, "Cannot get Location");
        } else {
            // "network" is also logged when only the GPS fix is missing.
            Log.info(TAG, diff > 0
                    ? "Location from gps"
                    : "Location from network");
        }
        return mReturnLocation;
    }

    /**
     * Clears the context reference and stops receiving location updates.
     */
    public void onDestroy() {
        // The context is cleared first, so any start message still handled afterwards reads the
        // location mode as off and returns without registering.
        usedContext = null;
        stopReceivingLocationUpdates();
    }

    /**
     * When the request is completed, the Gps interface will stop.
     */
    @Override
    public void onGpsUpdate() {
        // Each provider update sends the state machine to sleep.
        gpsState.sleep();
    }

    /**
     * request Gps
     *
     * @param needTimeOut judge for timeout
     */
    public void requestGps(boolean needTimeOut) {
        gpsState.request(needTimeOut);
    }

    /**
     * Send the initial Gps request message
     */
    public void startReceivingLocationUpdates() {
        // Same as requestGps(true).
        gpsState.request(true);
    }

    /**
     * To complete the location requests
     */
    @Override
    public void startRequestLocation() {
        // GPS is posted before network and handled in that order.
        usedHandler.sendEmptyMessage(START_RECEIVEING_GPS_LOCATION);
        usedHandler.sendEmptyMessage(START_RECEIVEING_NETWORK_LOCATION);
    }

    /**
     * stop receiving location
     */
    public void stopReceivingLocationUpdates() {
        // Listener fixes are cleared before the state machine is told to stop.
        clearGpsLocation();
        gpsState.stop();
    }

    /**
     * stop request location
     */
    @Override
    public void stopRequestLocation() {
        usedHandler.sendEmptyMessage(STOP_RECEIVEING_GPS_LOCATION);
        usedHandler.sendEmptyMessage(STOP_RECEIVEING_NETWORK_LOCATION);
    }

    /**
     * stop request location; with isNeedDelay the network updates stop 5000 ms later, as
     * LocationUpdateManager does.
     *
     * @param isNeedDelay whether the network stop waits
     */
    @Override
    public void stopRequestLocation(boolean isNeedDelay) {
        usedHandler.sendEmptyMessage(STOP_RECEIVEING_GPS_LOCATION);
        if (isNeedDelay) {
            // A network start handled within these 5000 ms removes this delayed stop, so network
            // updates keep running.
            usedHandler.sendEmptyMessageDelayed(STOP_RECEIVEING_NETWORK_LOCATION, 5000);
        } else {
            usedHandler.sendEmptyMessage(STOP_RECEIVEING_NETWORK_LOCATION);
        }
    }

    /**
     * This manager runs the gpsstate machine; a state of the app.location machine is not taken.
     *
     * @param gpsState the state offered
     */
    @Override
    public void switchState(GpsState gpsState) {
        // Only logs, and the current state is kept.
        Log.warn(TAG, "switchState ignored, this manager runs the gpsstate machine: " + gpsState);
    }

    /**
     * Change current GPS state
     *
     * @param newState new GPS state
     */
    @Override
    public void switchState(AbstractGpsState newState) {
        // Replaces the state with no transition check; the new state takes every later request,
        // sleep and stop call.
        gpsState = newState;
    }
}
