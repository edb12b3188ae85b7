package unnamed;

/**
 * Told of each new position of the device.
 */
public interface LocationListener {
    /**
     * Called with a new position.
     *
     * @param longitude the longitude in degrees
     * @param latitude the latitude in degrees
     */
    void onLocation(double longitude, double latitude);
}
