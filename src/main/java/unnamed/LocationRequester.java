package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.ConditionVariable;

import com.huawei.secure.android.common.util.LogsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the positions the weather helper follows into addresses, on its own thread, and passes
 * them to its callbacks together with the altitudes the weather helper reports.
 */
public final class LocationRequester {
    private static final String TAG = "WM_LocationRequester";

    /**
     * How many addresses are asked for one position.
     */
    private static final int MAX_RESULTS = 1;

    /**
     * The context of the geocoder.
     */
    public final Context context;

    /**
     * The weather helper whose positions are turned into addresses.
     */
    public final WeatherHelper weatherHelper;

    /**
     * Addresses are asked for only while enabled.
     */
    public volatile boolean enabled;

    /**
     * The thread that asks for the addresses, null while stopped.
     */
    public RequestThread requestThread;

    /**
     * Told of addresses and altitudes; null after a release.
     */
    public volatile List<RequesterCallback> callbacks = new ArrayList<>();

    /**
     * The last altitude reported, given again to each callback that comes later; null when none.
     */
    public volatile LocationAddressListener addressListener;

    /**
     * The addresses of the last position, null when none.
     */
    public volatile List<Address> lastResult;

    /**
     * Takes the positions and altitudes of the weather helper.
     */
    public final WeatherHelper.WeatherCallback weatherCallback = new WeatherHelper.WeatherCallback() {
        @Override
        public void onPositionChanged(double latitude, double longitude) {
            requestUpdate();
        }

        @Override
        public void onAltitude(String altitude) {
            // The reported text is wrapped as it arrived.
            LocationAddressListener result = () -> altitude;
            addressListener = result;
            // The list is read once, because a release can set callbacks to null while this runs.
            List<RequesterCallback> current = callbacks;
            if (current != null) {
                // Callbacks are iterated on a copy, so one that adds or removes callbacks does not
                // disturb the loop.
                for (RequesterCallback callback : new ArrayList<>(current)) {
                    callback.onAltitudeRequest(result);
                }
            }
        }
    };

    /**
     * Told of the addresses of a position and of the altitudes reported.
     */
    public interface RequesterCallback {
        /**
         * Called with the addresses of a new position.
         *
         * @param addresses the addresses
         */
        void onAddresses(List<Address> addresses);

        /**
         * Called with an altitude reported for the position.
         *
         * @param listener gives the altitude
         */
        void onAltitudeRequest(LocationAddressListener listener);
    }

    /**
     * Gives the altitude reported for the position.
     */
    public interface LocationAddressListener {
        /**
         * Returns the altitude.
         *
         * @return the altitude in meters
         */
        String getAltitude();
    }

    /**
     * Creates the requester.
     *
     * @param context a context
     * @param weatherHelper the weather helper whose positions are used
     */
    public LocationRequester(Context context, WeatherHelper weatherHelper) {
        this.context = context;
        this.weatherHelper = weatherHelper;
    }

    /**
     * Asks for the addresses of the current position: the last ones are given to the callbacks
     * again, and the request thread, started when needed, looks the position up. Nothing is done
     * while disabled.
     */
    public void requestUpdate() {
        // While disabled, even the cached addresses are not passed on.
        if (!enabled) {
            LogsUtil.d(TAG, "requestUpdate: not enabled");
            return;
        }
        // The last addresses go out at once, before the slower lookup gives fresh ones.
        List<Address> result = lastResult;
        if (result != null) {
            notifyAddresses(result);
        }
        // Creation and start of the thread are locked so that two callers cannot start two
        // threads.
        synchronized (this) {
            if (requestThread == null) {
                requestThread = new RequestThread();
                requestThread.start();
            }
            // Several requests made before the thread wakes merge into one lookup.
            requestThread.condition.open();
        }
    }

    private void notifyAddresses(List<Address> addresses) {
        List<RequesterCallback> current = callbacks;
        if (current != null) {
            for (RequesterCallback callback : new ArrayList<>(current)) {
                callback.onAddresses(addresses);
            }
        }
    }

    private void lookUp() {
        double latitude = weatherHelper.latitude;
        double longitude = weatherHelper.longitude;
        // Coordinates outside the valid degree ranges are taken as no position yet, and nothing is
        // looked up.
        if (latitude < -90.0 || latitude > 90.0 || longitude < -180.0 || longitude > 180.0) {
            LogsUtil.d(TAG, "lookUp: no position");
            return;
        }
        // Without a geocoder backend, no address can be found.
        if (!Geocoder.isPresent()) {
            LogsUtil.d(TAG, "lookUp: no geocoder");
            return;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latitude, longitude, MAX_RESULTS);
            // enabled is checked again after the blocking lookup, so a result that arrives after
            // disabling is neither cached nor sent. Empty results keep the previous lastResult.
            if (addresses != null && !addresses.isEmpty() && enabled) {
                lastResult = addresses;
                notifyAddresses(addresses);
            }
        } catch (IOException | IllegalArgumentException e) {
            LogsUtil.d(TAG, "lookUp failed: " + e.getMessage());
        }
    }

    /**
     * Looks the position up each time its condition is opened, until it is stopped.
     */
    public final class RequestThread extends Thread {
        /**
         * Set before the condition is opened to end the thread.
         */
        public volatile boolean stopped;

        /**
         * Opened to wake the thread.
         */
        public final ConditionVariable condition = new ConditionVariable();

        /**
         * Creates the thread.
         */
        public RequestThread() {
            super("WmLocationRequest");
        }

        @Override
        public void run() {
            while (true) {
                // The condition is closed right after waking. A request that opens it during
                // lookUp therefore causes exactly one more lookup.
                condition.block();
                condition.close();
                // Stopping needs stopped set first and then the condition opened. Otherwise the
                // thread stays blocked.
                if (stopped) {
                    break;
                }
                lookUp();
            }
            LogsUtil.d(TAG, "request thread ended");
        }
    }
}
