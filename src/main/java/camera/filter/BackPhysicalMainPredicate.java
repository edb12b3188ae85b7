/*
 * Accepts camera characteristics that the resolver classes as back physical and whose cached
 * getIpsSupported value is true, with an absent value counted as false.
 * CameraIdProvider.getBackMainId searches with it.
 */
package camera.filter;

import android.hardware.camera2.CameraCharacteristics;

import modemapping.CameraCharacteristicsCache;

import java.util.function.Predicate;

public final class BackPhysicalMainPredicate implements Predicate {
    public final CameraIdProvider resolver;

    public BackPhysicalMainPredicate(CameraIdProvider resolver) {
        this.resolver = resolver;
    }

    @Override
    public final boolean test(Object obj) {
        CameraCharacteristics characteristics = (CameraCharacteristics) obj;
        return this.resolver.isBackPhysical(characteristics) && CameraCharacteristicsCache.getIpsSupported(characteristics).orElse(Boolean.valueOf(false)).booleanValue();
    }
}
