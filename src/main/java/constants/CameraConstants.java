package constants;

/**
 * Shared constants of the orientation controller.
 */
public final class CameraConstants {
    /**
     * The default flag, with no bit set.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * Not instantiable; the class only holds constants.
     */
    private CameraConstants() {
    }
}
