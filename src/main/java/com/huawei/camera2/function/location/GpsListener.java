package com.huawei.camera2.function.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

/**
 * Keeps the newest fix from one provider and reports it only while the provider is considered
 * valid; LOCK is static, so it is shared by every instance.
 */
public final class GpsListener implements LocationListener {
    private static final Object LOCK = new Object();
    private static final long TIME_OUT_DELAY = 120000;
    private Location lastLocation;
    private GpsUpdateListener gpsUpdateListener;
    private String providerName;
    private OnLocationUpdatedListener locationUpdatedListener;
    private boolean valid = false;
    private Handler handler = new Handler(HandlerThreadUtil.getLooper());
    private Mode attachedMode;

    /**
     * Callback interface used to notify an receiver of a location update.
     */
    interface OnLocationUpdatedListener {
        void onUpdated();
    }

    interface GpsUpdateListener {
        void onGpsUpdate();
    }

    /**
     * Creates a listener for the given location provider.
     *
     * @param provider the location provider name
     */
    public GpsListener(String provider, LocationUpdateForwarder updateListener) {
        providerName = provider;
        locationUpdatedListener = updateListener;
    }

    /**
     * Creates a listener for the given location provider that reports to any update listener.
     *
     * @param provider the location provider name
     * @param updateListener the listener told of each accepted fix
     */
    public GpsListener(String provider, OnLocationUpdatedListener updateListener) {
        providerName = provider;
        locationUpdatedListener = updateListener;
    }

    /**
     * Creates a listener for the given location provider that applies the request to the attached
     * mode on each accepted fix.
     *
     * @param provider the location provider name
     * @param request the request applied to the mode set by attachMode or changeMode
     */
    public GpsListener(String provider, Mode.Request request) {
        providerName = provider;
        locationUpdatedListener = () -> {
            Mode mode = attachedMode;
            if (mode != null) {
                request.apply(mode);
            }
        };
    }

    /**
     * Sets the mode that each accepted fix is applied to.
     *
     * @param mode the attached mode
     */
    public void attachMode(Mode mode) {
        attachedMode = mode;
    }

    /**
     * Sets the mode switched to, which each later fix is applied to.
     *
     * @param mode the new mode
     */
    public void changeMode(Mode mode) {
        attachedMode = mode;
    }

    /**
     * Drops the stored fix at once, whatever its age.
     */
    public void clearLocation() {
        synchronized (LOCK) {
            if (lastLocation != null) {
                lastLocation.reset();
                lastLocation = null;
            }
        }
    }

    /**
     * Returns null when no fix has arrived yet or after the provider was disabled or reported out
     * of service, even if a stored fix still exists.
     */
    public final Location getLastLocation() {
        synchronized (LOCK) {
            Log.debug("GpsListener", " get current mLastLocation from "
                    + providerName + (lastLocation == null ? ", is null!" : "") + " mValid = " + valid);
            return valid ? lastLocation : null;
        }
    }

    public final void setGpsUpdateListener(GpsUpdateListener listener) {
        gpsUpdateListener = listener;
    }

    @Override
    public final void onLocationChanged(@NonNull Location location) {
        Log.debug("GpsListener", providerName + " onUpdated");
        // A fix at exactly 0,0 is dropped without touching the timer or the valid flag, so an
        // earlier fix stays current.
        if (location.getLatitude() == 0.0f && location.getLongitude() == 0.0f) {
            // ignore invalid location
            return;
        }
        if (!valid) {
            Log.debug("GpsListener", "Got first location.");
        }
        Log.info("GpsListener", "location time : " + location.getTime());
        // Cancels the pending expiry task so the 120000 ms window restarts from this fix rather
        // than from an older one.
        handler.removeCallbacksAndMessages(null);
        synchronized (LOCK) {
            // The stored Location is created once and then overwritten in place, so callers
            // holding the returned object see later updates.
            if (lastLocation == null) {
                lastLocation = new Location(providerName);
            }
            lastLocation.set(location);
        }
        // 2 minutes, clear last location after this time
        handler.postDelayed(new DispatchRunnable(this, 7), TIME_OUT_DELAY);
        // Set only after the fix is stored, so the callbacks below see a readable location.
        valid = true;
        if (locationUpdatedListener != null) {
            locationUpdatedListener.onUpdated();
        }
        if (gpsUpdateListener != null) {
            gpsUpdateListener.onGpsUpdate();
        }
    }

    /**
     * Location provide disable
     *
     * @param provider Location provide name
     */
    @Override
    public final void onProviderDisabled(String provider) {
        Log.debug("GpsListener", provider + "disabled");
        // Marks the stored fix unreadable without clearing it; the next accepted fix makes it
        // valid again.
        valid = false;
    }

    /**
     * Location provide enable
     *
     * @param provider Location provide name
     */
    @Override
    public final void onProviderEnabled(String provider) {
        Log.debug("GpsListener", provider + "enabled");
    }

    /**
     * Location provide status change
     *
     * @param provider Location provide name
     * @param status   Location provide status
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        Log.debug("GpsListener", provider + "onStatusChanged: " + status);
        // AVAILABLE leaves the flag unchanged, and only a new fix sets it back to true.
        if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            valid = false;
        }
    }

    @Override
    public final String toString() {
        return "GpsListener{" + hashCode() + " usedProvider='" + providerName + '\'' + '}';
    }

    /**
     * Clears the fix only if its own timestamp is stale, so a device clock behind the fix time
     * keeps it. For example, a fix at t and a check at t+119000 ms keeps it.
     */
    public static void clearExpiredLocation(GpsListener listener) {
        synchronized (LOCK) {
            if (listener.lastLocation != null) {
                long currentTime = System.currentTimeMillis();
                long locationTime = listener.lastLocation.getTime();
                if (currentTime - locationTime > TIME_OUT_DELAY) {
                    Log.info("GpsListener", Log.Domain.MISC, "last location expired, clear last location");
                    if (listener.lastLocation != null) {
                        listener.lastLocation.reset();
                        listener.lastLocation = null;
                    }
                }
            }
        }
    }
}
