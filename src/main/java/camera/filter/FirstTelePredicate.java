/*
 * Decides whether one camera's characteristics describe a back physical camera whose tele mode
 * byte is exactly 1. The facing check is delegated to the shared CameraIdProvider, and the tele
 * value is read through CameraCharacteristicsCache.
 */
package camera.filter;

import android.hardware.camera2.CameraCharacteristics;

import app.ui.CameraCapabilityKeys;
import modemapping.CameraCharacteristicsCache;

import java.util.function.Predicate;

/**
 * Accepts a back-facing physical camera whose tele mode value is 1, the first tele camera.
 */
public final class FirstTelePredicate implements Predicate {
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
    public FirstTelePredicate(CameraIdProvider resolver, int kind) {
        this.resolver = resolver;
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        // The cast throws ClassCastException for anything but CameraCharacteristics. Cameras that
        // fail the back check are rejected before any characteristic lookup.
        CameraCharacteristics characteristics = (CameraCharacteristics) obj;
        if (!this.resolver.isBackPhysical(characteristics)) {
            return false;
        }
        // An absent tele value becomes null and is rejected. The value 2 is what SecondTeleFilter
        // accepts with the same facing check, so the two never both accept one camera.
        Byte tele = CameraCharacteristicsCache.getCharacteristicValue(CameraCapabilityKeys.teleModeSupported,
                characteristics).orElse(null);
        return tele != null && tele.byteValue() == 1;
    }
}
