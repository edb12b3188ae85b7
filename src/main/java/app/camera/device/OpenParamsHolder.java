package app.camera.device;

/**
 * Holds the dual camera session whose mono device ReopenTask opens again.
 */
public final class OpenParamsHolder {
    public final DualCameraSession session;

    /**
     * Creates the holder.
     *
     * @param session the dual camera session
     */
    OpenParamsHolder(DualCameraSession session) {
        // The constructor is package-private, so only code in app.camera.device can create a
        // holder.
        this.session = session;
    }
}
