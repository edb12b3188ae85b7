package unnamed;

/**
 * Told once the thing waited for is ready.
 */
public interface ReadyCallback {
    /**
     * Called when ready.
     */
    void onReady();
}
