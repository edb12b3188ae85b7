package app.shortcut;

/**
 * Whether a camera launch is in its active state, during which WatchConnectHelper shows no launch animation unless the
 * launch came from the lock screen. Nothing in the tree marks a launch as active, so it reads inactive.
 */
public final class LaunchState {
    /**
     * Volatile, so a read on any thread sees the latest write. The field starts false.
     */
    private static volatile boolean active;

    private LaunchState() {
    }

    /**
     * Whether a launch is active.
     *
     * @return true while a launch is active
     */
    public static boolean isActive() {
        return active;
    }
}
