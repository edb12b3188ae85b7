package app.preview.surface;

/**
 * The flags of one surfaces change, as CameraServiceInternal passes them to the surface manager: the
 * two session hints of the caller, whether the session must be created again, and the extra hint.
 * The surface manager hands the recreate flag to the surface controller as its force flag, the two
 * hints to the surface change request, and the extra hint as the last argument.
 */
public final class SessionParameters {
    private final boolean sessionHint;
    private final boolean surfaceHint;
    private final boolean needRecreateSession;
    private final boolean extraHint;

    /**
     * Creates the parameters.
     *
     * @param sessionHint the caller's session hint
     * @param surfaceHint the caller's surface hint
     * @param needRecreateSession whether the session must be created again for the surfaces
     * @param extraHint the caller's extra hint
     */
    public SessionParameters(boolean sessionHint, boolean surfaceHint, boolean needRecreateSession,
            boolean extraHint) {
        this.sessionHint = sessionHint;
        this.surfaceHint = surfaceHint;
        this.needRecreateSession = needRecreateSession;
        this.extraHint = extraHint;
    }

    /**
     * Tells whether the session must be created again for the surfaces.
     *
     * @return true to create the session even when the surfaces did not change
     */
    public boolean getSurfaces() {
        return needRecreateSession;
    }

    /**
     * Returns the caller's session hint.
     *
     * @return the session hint
     */
    public boolean getSessionMode() {
        return sessionHint;
    }

    /**
     * Returns the caller's surface hint.
     *
     * @return the surface hint
     */
    public boolean getSessionConfig() {
        return surfaceHint;
    }

    /**
     * Returns the caller's extra hint.
     *
     * @return the extra hint
     */
    public boolean getExtraParams() {
        return extraHint;
    }

    @Override
    public String toString() {
        return "SessionParameters{sessionHint=" + sessionHint + ", surfaceHint=" + surfaceHint
                + ", needRecreateSession=" + needRecreateSession + ", extraHint=" + extraHint + '}';
    }
}
