package camera.filter;

import android.hardware.camera2.CameraCharacteristics;

import java.util.function.Predicate;

/**
 * Accepts any back-facing physical camera, so the first one in the id list is the back physical id.
 */
public final class BackPhysicalIdPredicate implements Predicate {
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
    public BackPhysicalIdPredicate(CameraIdProvider resolver, int kind) {
        this.resolver = resolver;
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        // Anything but CameraCharacteristics throws ClassCastException here.
        CameraCharacteristics characteristics = (CameraCharacteristics) obj;
        // kind is not read; every call makes the same back physical check.
        return this.resolver.isBackPhysical(characteristics);
    }
}
