package shared.camera.util.helper;

import zoom.ZoomCapabilityManager;

/**
 * Static zoom helper outlined from its call sites.
 */
public final class ZoomHelper {
    private ZoomHelper() {
    }

    /**
     * Tells whether the zoom ratio lies below the main camera's smallest zoom, where the wide angle camera takes
     * the picture.
     *
     * @param zoom the zoom ratio of the request
     * @return true for a positive ratio below the main camera's smallest zoom
     */
    public static boolean isWideAngleZoom(float zoom) {
        // Zero and negative ratios never count as wide angle. If the main minimum were 1.0, then
        // 0.6 would count and 1.0 would not.
        return zoom > 0 && zoom < ZoomCapabilityManager.getMainMinZoom();
    }
}
