/*
 * Runs location updates from two listeners, the GPS provider on gpsListeners[0] and the network
 * provider on gpsListeners[1], under a GpsState that starts as StopState. Callers reach that state
 * through requestLocation, startLocation and stopLocation, and the initial StopState is given this
 * manager, which supplies start, stop and switchState. Start and stop requests become handler
 * messages on the HandlerThreadUtil looper, where the listeners are registered with or removed
 * from the system LocationManager. Each accepted fix comes back through onGpsUpdate, and
 * getBestLocation picks the newer of the two stored fixes.
 */
package com.huawei.camera2.function.location;

import logging.ImmersionLogger;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import app.location.GpsState;
import app.location.StopState;

/**
 * Location update manager
 */
public final class LocationUpdateManager implements GpsListener.GpsUpdateListener, GpsManager {
    /**
     * Stays null if the system service is not a LocationManager.
     */
    private LocationManager locationManager;
    /**
     * Index 0 must be the GPS-provider listener and index 1 the network-provider listener; the
     * array needs at least two entries.
     */
    private GpsListener[] gpsListeners;
    /**
     * Current state; replaced through switchState and consulted for every request, stop and fix.
     */
    private GpsState stateMachine;

    private final Handler handler = new Handler(HandlerThreadUtil.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 starts and 2 stops network updates, 3 starts and 4 stops GPS
            // updates. Running them all on one looper keeps registration changes in the order they
            // were sent.
            switch (msg.what) {
                case 1:
                    startReceivingLocationUpdatesFromNetWork();
                    break;

                case 2:
                    stopReceivingLocationUpdatesFromNetWork();
                    break;

                case 3:
                    startReceivingLocationUpdatesFromGps();
                    break;

                case 4:
                    stopReceivingLocationUpdatesFromGps();
                    break;

                default:
                    Log.verbose("LocationManager", "Unhandled message: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Location manager
     *
     * @param context   system application context
     * @param listeners listener object
     */
    public LocationUpdateManager(Context context, GpsListener[] listeners) {
        this.gpsListeners = listeners;
        // Registers this manager on every listener so each accepted fix reaches onGpsUpdate.
        for (GpsListener listener : listeners) {
            listener.setGpsUpdateListener(this);
        }

        Object object = context.getSystemService(Context.LOCATION_SERVICE);
        if (object instanceof LocationManager) {
            locationManager = (LocationManager) object;
        }
        stateMachine = new StopState(this);
    }

    /**
     * Return best location
     *
     * @return Return best location
     */
    public Location getBestLocation() {
        Location gpsLocation;
        Location networkLocation;
        Location finalResult;
        if (null == gpsListeners) {
            return null;
        }
        // getLastLocation returns null unless that listener's fix is currently valid.
        gpsLocation = gpsListeners[0].getLastLocation();
        networkLocation = gpsListeners[1].getLastLocation();

        long gpsTime = gpsLocation != null ? gpsLocation.getTime() : 0;
        long networkTime = networkLocation != null ? networkLocation.getTime() : 0;
        // A missing fix counts as time 0, and GPS wins only when strictly newer. Example: GPS 1000
        // and network 900 give a delta of 100 and the GPS fix; equal times, or both null, give the
        // network fix, which may be null.
        long timeDelta = gpsTime - networkTime;
        finalResult = timeDelta > 0 ? gpsLocation : networkLocation;
        Log.info("LocationManager", gpsLocation == null && networkLocation == null ?
                "Cannot get Location" : timeDelta > 0 ? "Location from gps" : "Location from network");
        return finalResult;
    }

    /**
     * location request
     */
    public void requestLocation(boolean isNeedLocation) {
        // These entry points only feed the state machine, which decides whether providers are
        // started or stopped.
        this.stateMachine.onRequestChanged(isNeedLocation);
    }

    public void startLocation() {
        this.stateMachine.onRequestChanged(true);
    }

    public void stopLocation() {
        this.stateMachine.onStop();
    }

    @Override
    public void onGpsUpdate() {
        // Each accepted fix from either listener passes false to the current state's onSleepDelay.
        this.stateMachine.onSleepDelay(false);
    }

    /**
     * Start location request
     */
    @Override
    public void startRequestLocation() {
        Log.info("LocationManager", "send start request location message");
        // The GPS start is queued before the network start, so the GPS provider is registered
        // first.
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(1);
    }

    /**
     * stop location request
     */
    @Override
    public void stopRequestLocation(boolean isNeedDelay) {
        ImmersionLogger.logDebugWithFlag("stopRequestLocation isDelay:", isNeedDelay, "LocationManager");
        // GPS stops at once. The network stop can be held for 5000 ms; a network start handled
        // within that window removes message 2 and keeps network updates running.
        handler.sendEmptyMessage(4);
        if (isNeedDelay) {
            handler.sendEmptyMessageDelayed(2, 5000);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void switchState(GpsState gpsState) {
        // States call this to hand over control; the next request, stop or fix goes to the new
        // state.
        this.stateMachine = gpsState;
    }

    /**
     * start gps update
     */
    private void startReceivingLocationUpdatesFromGps() {
        // If either check fails, the method returns without registering and without removing a
        // queued GPS stop.
        if (!locationManager.isLocationEnabled()) {
            Log.error("LocationManager", "startReceivingLocationUpdatesFromNetWork failed, system location mode is off");
            return;
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.error("LocationManager", "startReceivingLocationUpdatesFromGps failed, gps is off");
            return;
        }
        // Drops a queued GPS stop so it cannot undo this registration.
        handler.removeMessages(4);
        if (locationManager != null) {
            try {
                // Requests updates every 1000 ms with no minimum distance, delivered on this
                // handler's looper because that is the calling thread. A missing permission or an
                // unknown provider is logged, and the start is abandoned.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListeners[0]);
            } catch (SecurityException exception) {
                Log.error("LocationManager", "fail to request location update, ignore", exception);
            } catch (IllegalArgumentException exception) {
                Log.error("LocationManager", "provider does not exist " + exception.getMessage());
            }
            Log.debug("LocationManager", "startReceivingLocationUpdatesFromGps requestLocationUpdates GPS_PROVIDER "
                    + gpsListeners[0]);
        }
    }

    /**
     * stop gps update
     */
    private void stopReceivingLocationUpdatesFromGps() {
        // Removes a queued GPS start so it cannot re-register after this stop; any failure in
        // removeUpdates is logged and ignored.
        handler.removeMessages(3);
        try {
            locationManager.removeUpdates(gpsListeners[0]);
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.error("LocationManager", "IllegalArgumentException :" + illegalArgumentException.getLocalizedMessage());
        } catch (Exception ingore) {
            Log.info("LocationManager", "fail to remove location listners, ignore", ingore);
        }
        Log.debug("LocationManager", Log.Domain.MISC, "stopReceivingLocationUpdatesFromGps and removeUpdates GPS "
                + gpsListeners[0]);
    }

    /**
     * start network update
     */
    private void startReceivingLocationUpdatesFromNetWork() {
        if (!locationManager.isLocationEnabled()) {
            Log.error("LocationManager", "startReceivingLocationUpdatesFromNetWork failed, system location mode is off");
            return;
        }
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Log.error("LocationManager", "startReceivingLocationUpdatesFromGps failed, network is off");
            return;
        }
        // Removing message 2 cancels a delayed network stop sent by stopRequestLocation(true).
        handler.removeMessages(2);
        Log.debug("LocationManager", "startReceivingLocationUpdatesFromNetWork");
        if (locationManager != null) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        1000, 0, gpsListeners[1]);
            } catch (SecurityException exception) {
                Log.error("LocationManager", "fail to request location update, ignore", exception);
            } catch (IllegalArgumentException exception) {
                Log.error("LocationManager", "provider does not exist " + exception.getMessage());
            }
            Log.debug("LocationManager", "startReceivingLocationUpdatesFromNetWork requestLocationUpdates NETWORK_PROVIDER "
                    + gpsListeners[1]);
        }
    }

    /**
     * stop network update
     */
    private void stopReceivingLocationUpdatesFromNetWork() {
        // A queued network start is dropped so this stop stays in effect.
        handler.removeMessages(1);
        try {
            locationManager.removeUpdates(gpsListeners[1]);
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.error("LocationManager", "IllegalArgumentException :" + illegalArgumentException.getLocalizedMessage());
        } catch (Exception ingore) {
            Log.info("LocationManager", "fail to remove location listeners, ignore", ingore);
        }
        Log.debug("LocationManager", Log.Domain.MISC, "stopReceivingLocationUpdatesFromNetWork and removeUpdates Network "
                + gpsListeners[1]);
    }

    public static int getSystemLocationMode(Context context) {
        // A null context and a missing setting both read as LOCATION_MODE_OFF; otherwise the raw
        // secure setting is returned.
        if (context == null) {
            return Settings.Secure.LOCATION_MODE_OFF;
        }
        try {
            int systemLocationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            Log.debug("LocationManager", "getLocationMode, systemLocationMode: " + systemLocationMode);
            return systemLocationMode;
        } catch (Settings.SettingNotFoundException ignore) {
            Log.debug("LocationManager", "SettingNotFoundException");
        }
        return Settings.Secure.LOCATION_MODE_OFF;
    }
}
