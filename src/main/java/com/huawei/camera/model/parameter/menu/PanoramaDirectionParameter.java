package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

/**
 * define panorama direction(Horizontal and vertical) parameter, it is a view
 * parameter.
 */
public class PanoramaDirectionParameter extends AbstractMenuParameter {

    /**
     * Horizontal panorama direction
     */
    public final static String PANORAMA_DIRECTION_HORIZONTAL = "horizontal";

    /**
     * Vertical panorama direction
     */
    public final static String PANORAMA_DIRECTION_VERTICAL = "vertical";

    public final static String PANORAMA_DIRECTION_NOT_SUPPORT = "none";

    /**
     * Starts as horizontal, so isHorizontalShot holds before any value is remembered.
     */
    private String mLastValue = PANORAMA_DIRECTION_HORIZONTAL;

    public PanoramaDirectionParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    /**
     * Save current panorama direction value.
     */
    public void rememberCurrentValue() {
        mLastValue = get();
    }

    /**
     * Get panorama direction last value.
     * 
     * @return Last panorama direction value
     */
    public String getLastValue() {
        return mLastValue;
    }

    /**
     * Check camera shoot horizontally or not.
     * 
     * @return Camera shoot horizontally or not
     */
    public boolean isHorizontalShot() {
        String value = PANORAMA_DIRECTION_NOT_SUPPORT.equalsIgnoreCase(get()) ? getLastValue() : get();
        return PANORAMA_DIRECTION_HORIZONTAL.equalsIgnoreCase(value);
    }
}
