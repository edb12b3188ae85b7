/*
 * The caller builds the client with initLocationClient, sets its provider and limits with
 * initLocationRequest, and then hands clientCallback to LocationClient.start. From then on, each
 * position fans out as longitude and latitude to every registered listener, and a provider
 * switched off tells the service listener to release. stop clears started, removes the updates and
 * drops the service listener, but keeps the position listeners. The fields read from callbacks,
 * which run on the main looper, are volatile or copy-on-write.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.secure.android.common.util.LogsUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the device's position with the platform's location manager and passes each position to
 * its location listeners.
 */
public final class WatermarkLocationService {
    private static final String TAG = "WM_LocationService";

    /**
     * The least time between two positions, in milliseconds.
     */
    private static final long MIN_TIME_MS = 10000L;

    /**
     * The least distance between two positions, in meters.
     */
    private static final float MIN_DISTANCE_M = 10.0f;

    /**
     * Told of each position; never null.
     */
    public final List<LocationListener> locationListeners = new CopyOnWriteArrayList<>();

    /**
     * True while the positions are followed.
     */
    public volatile boolean started;

    /**
     * The client of the location manager, null until built.
     */
    public LocationClient locationClient;

    /**
     * Takes the positions of the location manager.
     */
    public final android.location.LocationListener clientCallback = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The copy-on-write list is iterated over a snapshot, so a listener added during the
            // loop is first told of the next position. Longitude is passed before latitude.
            for (LocationListener listener : locationListeners) {
                listener.onLocation(location.getLongitude(), location.getLatitude());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogsUtil.d(TAG, "onProviderDisabled " + provider);
            // The field is copied to a local so that a concurrent stop nulling it cannot take
            // effect between the check and the call.
            LocationServiceListener listener = serviceListener;
            if (listener != null) {
                listener.onRelease();
            }
        }
    };

    private final LocationManager locationManager;

    private volatile LocationServiceListener serviceListener;

    /**
     * Told when the position can no longer be followed.
     */
    public interface LocationServiceListener {
        /**
         * Called when the location provider was switched off, so the position is lost.
         */
        void onRelease();
    }

    /**
     * Creates the service.
     *
     * @param context a context
     */
    public WatermarkLocationService(Context context) {
        // getSystemService can return null, in which case initLocationClient leaves locationClient
        // null.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Adds a listener told of each position; one already added is not added again.
     *
     * @param listener the listener
     */
    public void addLocationListener(LocationListener listener) {
        // Duplicates are detected with equals through contains; null is ignored.
        if (listener != null && !locationListeners.contains(listener)) {
            locationListeners.add(listener);
        }
    }

    /**
     * Sets the listener told when the position is lost.
     *
     * @param listener the listener, may be null
     */
    public void setServiceListener(LocationServiceListener listener) {
        serviceListener = listener;
    }

    /**
     * Builds the client of the location manager; without a location manager there is none.
     */
    public void initLocationClient() {
        // Must run before initLocationRequest, which does nothing while the client is null.
        locationClient = locationManager == null ? null : new LocationClient(locationManager);
    }

    /**
     * Sets what the client asks for: the network provider when it is on, else the satellites, at
     * most one position each ten seconds or ten meters.
     */
    public void initLocationRequest() {
        if (locationClient == null) {
            return;
        }
        // The provider is chosen once, at this call; a later change in the network provider's
        // state does not switch it.
        locationClient.provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        locationClient.minTimeMs = MIN_TIME_MS;
        locationClient.minDistance = MIN_DISTANCE_M;
    }

    /**
     * Stops following the position.
     */
    public void stop() {
        LogsUtil.d(TAG, "stop");
        // The position listeners are kept, so a later start reaches them again.
        started = false;
        if (locationClient != null) {
            locationClient.stop();
        }
        // After stop, a provider that is switched off reports to no one.
        serviceListener = null;
    }

    /**
     * Asks the location manager for positions and stops asking.
     */
    public static final class LocationClient {
        /**
         * The provider asked.
         */
        public String provider = LocationManager.GPS_PROVIDER;

        /**
         * The least time between two positions, in milliseconds.
         */
        public long minTimeMs = MIN_TIME_MS;

        /**
         * The least distance between two positions, in meters.
         */
        public float minDistance = MIN_DISTANCE_M;

        private final LocationManager manager;

        private android.location.LocationListener callback;

        LocationClient(LocationManager manager) {
            this.manager = manager;
        }

        /**
         * Starts asking for positions; the last known one is passed at once.
         *
         * @param listener told of the positions
         */
        public void start(android.location.LocationListener listener) {
            try {
                // Passing the main looper delivers position callbacks on the main thread.
                manager.requestLocationUpdates(provider, minTimeMs, minDistance, listener, Looper.getMainLooper());
                // The callback is recorded only once the request succeeds, so stop removes updates
                // only for a start that got through.
                callback = listener;
                // The last known position is delivered synchronously on the caller's thread,
                // before any update from the request.
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    listener.onLocationChanged(last);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                LogsUtil.e(TAG, "start failed: " + e.getMessage());
            }
        }

        /**
         * Stops asking for positions.
         */
        public void stop() {
            // A null callback means the client was never started or is already stopped, so a
            // second stop does nothing.
            if (callback != null) {
                manager.removeUpdates(callback);
                callback = null;
            }
        }
    }
}
