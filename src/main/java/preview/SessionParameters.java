package preview;

/**
 * The flags that choose how a capture session is created: high speed video, a long exposure burst starting, a
 * session without a preview surface, and surface sharing.
 */
public final class SessionParameters {
    private final boolean highSpeedVideo;

    private final boolean longExposureBurstStart;

    private final boolean surfaceLess;

    private final boolean surfaceSharing;

    /**
     * Creates the parameters.
     *
     * @param highSpeedVideo whether the session records high speed video
     * @param longExposureBurstStart whether a long exposure burst starts with the session
     * @param surfaceLess whether the session has no preview surface
     * @param surfaceSharing whether surfaces are shared between outputs
     */
    public SessionParameters(boolean highSpeedVideo, boolean longExposureBurstStart, boolean surfaceLess,
            boolean surfaceSharing) {
        this.highSpeedVideo = highSpeedVideo;
        this.longExposureBurstStart = longExposureBurstStart;
        this.surfaceLess = surfaceLess;
        this.surfaceSharing = surfaceSharing;
    }

    /**
     * Tells whether the session records high speed video.
     *
     * @return true for high speed video
     */
    public boolean isHighSpeedVideo() {
        return highSpeedVideo;
    }

    /**
     * Tells whether a long exposure burst starts with the session.
     *
     * @return true when a long exposure burst starts
     */
    public boolean isLongExposureBurstStart() {
        return longExposureBurstStart;
    }

    @Override
    public String toString() {
        return "SessionParameters{highSpeedVideo=" + highSpeedVideo + ", longExposureBurstStart="
                + longExposureBurstStart + ", surfaceLess=" + surfaceLess + ", surfaceSharing=" + surfaceSharing + "}";
    }
}
