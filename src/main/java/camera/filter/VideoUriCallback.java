/*
 * Filters camera characteristics down to front physical cameras whose flag characteristic, read
 * through CameraCharacteristicsCache, is set.
 */
package camera.filter;

import android.hardware.camera2.CameraCharacteristics;

import modemapping.CameraCharacteristicsCache;

import java.util.function.Predicate;

/**
 * Accepts a front-facing physical camera whose wide flag characteristic is true, the front wide angle
 * camera; an absent flag counts as false.
 */
public final class VideoUriCallback implements Predicate {
    /**
     * The provider whose facing checks are used.
     */
    public final CameraIdProvider resolver;

    /**
     * Creates the predicate.
     *
     * @param resolver the camera id provider
     */
    public VideoUriCallback(CameraIdProvider resolver) {
        this.resolver = resolver;
    }

    @Override
    public final boolean test(Object obj) {
        // The facing check runs first, and the flag is read only when it passes; this predicate
        // takes no kind value.
        CameraCharacteristics characteristics = (CameraCharacteristics) obj;
        return this.resolver.isFrontPhysical(characteristics)
                && CameraCharacteristicsCache.getFlagCharacteristic(characteristics).orElse(Boolean.FALSE)
                .booleanValue();
    }
}
