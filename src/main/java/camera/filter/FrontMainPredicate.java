/*
 * Accepts a camera only when the provider reports it front-facing and physical and its cached IPS
 * support flag is true. FrontSubPredicate uses the same facing check with the flag negated, so the
 * two split front cameras into exactly two groups.
 */
package camera.filter;

import android.hardware.camera2.CameraCharacteristics;

import modemapping.CameraCharacteristicsCache;

import java.util.function.Predicate;

/**
 * Accepts a front-facing physical camera that reports IPS support, the front main camera; a missing
 * value counts as false.
 */
public final class FrontMainPredicate implements Predicate {
    /**
     * The provider whose facing checks are used.
     */
    public final CameraIdProvider resolver;

    /**
     * The kind of check; the provider passes 0.
     */
    public final int kind;

    /**
     * Creates the predicate.
     *
     * @param resolver the camera id provider
     * @param kind the kind of check, 0
     */
    public FrontMainPredicate(CameraIdProvider resolver, int kind) {
        this.resolver = resolver;
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        CameraCharacteristics characteristics = (CameraCharacteristics) obj;
        // The && short-circuits, so the IPS lookup runs only for front cameras, and orElse(FALSE)
        // turns a missing flag into a rejection.
        return this.resolver.isFrontPhysical(characteristics)
                && CameraCharacteristicsCache.getIpsSupported(characteristics).orElse(Boolean.FALSE)
                .booleanValue();
    }
}
