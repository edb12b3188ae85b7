package com.huawei.camera2.api.plugin.mode;

/**
 * <b>Description:</b>
 * <p>
 * The mode config of the dynamic mode group that describes a big dynamic mode.
 * </p>
 */
public class ModeConfig {
    public static final int CAMERA_FRONT = 1;
    public static final int CAMERA_BACK = 2;
    public static final int CAMERA_UNSPECIFIC = -1;

    private String modeName;
    private String modeTitle;

    /**
     * Both cameras start unspecified, -1, until a setter picks front (1) or back (2).
     */
    private int targetCamera = CAMERA_UNSPECIFIC;
    private int algorithmCamera = CAMERA_UNSPECIFIC;
    private boolean useAlgorithm = false;
    /**
     * The zoom ratio defaults to 1.0 and the resolution to "1920x1080" when no setter is called.
     */
    private float zoomRatio = 1.0F;
    private String resolution = "1920x1080";
    /**
     * The zoom the mode asks for when it is entered, beside its ratio; null when it asks for none.
     */
    private ZoomRatio targetZoom;

    /**
     * Zoom positions a mode can ask for when it is entered.
     */
    public enum ZoomRatio {
        /**
         * The smallest ratio the camera supports.
         */
        MIN_RATIO
    }

    /**
     * Returns the zoom position the mode asks for when it is entered.
     *
     * @return the zoom position, or null when the mode asks for none
     */
    public ZoomRatio getTargetZoom() {
        return targetZoom;
    }

    /**
     * Set the zoom position the mode asks for when it is entered.
     *
     * @param targetZoom the zoom position, or null for none
     */
    public void setTargetZoom(ZoomRatio targetZoom) {
        this.targetZoom = targetZoom;
    }

    public int getAlgorithmCamera() {
        return algorithmCamera;
    }

    public String getModeName() {
        return modeName;
    }

    public String getModeTitle() {
        return modeTitle;
    }

    /**
     * Get the resolution string, which is determine the video size.
     *
     * @return resolution string
     */
    public String getResolution() {
        return resolution;
    }

    public int getTargetCamera() {
        return targetCamera;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public boolean isUseAlgorithm() {
        return useAlgorithm;
    }

    /**
     * Setters that return this can be chained; these void ones can't.
     */
    public void setAlgorithmCamera(int algorithmCamera) {
        this.algorithmCamera = algorithmCamera;
    }

    public ModeConfig setModeName(String modeName) {
        this.modeName = modeName;
        return this;
    }

    public ModeConfig setModeTitle(String modeTitle) {
        this.modeTitle = modeTitle;
        return this;
    }

    /**
     * Set the resolution of this mode, which is identify by a string
     *
     * @param resolution resolution string
     */
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public ModeConfig setTargetCamera(int targetCamera) {
        this.targetCamera = targetCamera;
        return this;
    }

    public void setUseAlgorithm(boolean useAlgorithm) {
        this.useAlgorithm = useAlgorithm;
    }

    /**
     * Set zoom ratio of zoom when entering the camera mode.
     *
     * @param zoomRatio the zoom ratio
     */
    public void setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }
}
