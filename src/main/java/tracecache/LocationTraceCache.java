package tracecache;

/**
 * Keeps the time of the last capture that went out without a location, so that the location can be traced into
 * its picture later; 0 means no such capture is pending.
 */
public final class LocationTraceCache {
    private static final String TAG = "LocationTraceCache";

    /**
     * Created eagerly, so getInstance needs no locking or null check.
     */
    private static final LocationTraceCache INSTANCE = new LocationTraceCache();

    /**
     * Volatile, so a time set on one thread is seen by the thread that reads it, without locking.
     */
    private volatile long noLocationTime;

    private LocationTraceCache() {
    }

    /**
     * Returns the single cache.
     *
     * @return the cache
     */
    public static LocationTraceCache getInstance() {
        return INSTANCE;
    }

    /**
     * Records the time of a capture that had no location, or 0 once the location was traced.
     *
     * @param time the capture time in ms, or 0
     */
    public void setNoLocationTime(long time) {
        this.noLocationTime = time;
    }
}
