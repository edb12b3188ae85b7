package unnamed;

/**
 * Told of the health data the watermarks show.
 */
public interface ManagerListener {
    /**
     * Called with the day's health data.
     *
     * @param steps the steps walked today, may be empty when unknown
     * @param calories the calories burnt today, may be empty when unknown
     */
    void onTextPair(String steps, String calories);
}
