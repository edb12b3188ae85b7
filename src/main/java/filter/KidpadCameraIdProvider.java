package filter;

import camera.filter.CameraIdProvider;

/**
 * Camera id provider of kid pads, on which the front camera is the one opened by default: the
 * fallback tries the front cameras before the back ones.
 */
public class KidpadCameraIdProvider extends CameraIdProvider {
    @Override
    public String findFallbackCameraId() {
        // Order: front logical, then front physical, then the parent's fallback, which looks for
        // back cameras.
        if (isValidCameraId(getFrontLogicalId())) {
            return getFrontLogicalId();
        }
        if (isValidCameraId(getFrontPhysicalId())) {
            return getFrontPhysicalId();
        }
        return super.findFallbackCameraId();
    }
}
