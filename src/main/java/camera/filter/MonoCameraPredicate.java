/*
 * Picks one of two tests by the mode given at construction. Mode 0 accepts a back physical camera
 * whose REQUEST_AVAILABLE_CAPABILITIES value, scanned by a TypedConsumer in mode 0, sets a shared
 * AtomicBoolean. Any other mode compares a camera id string with the operand string. The operand
 * must be a CameraIdProvider in mode 0 and a String in any other mode.
 */
package camera.filter;

import android.hardware.camera2.CameraCharacteristics;

import app.shortcut.GalleryBurstManager;
import modemapping.CameraCharacteristicsCache;
import modemapping.TypedConsumer;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

public final class MonoCameraPredicate implements Predicate {
    public final int mode;
    public final Object operand;

    public MonoCameraPredicate(Object operand, int type) {
        this.mode = type;
        this.operand = operand;
    }

    @Override
    public final boolean test(Object obj) {
        boolean matches = false;
        CameraCharacteristics characteristics;
        int i;
        switch (this.mode) {
            case 0:
                CameraIdProvider cameraIdProvider = (CameraIdProvider) this.operand;
                characteristics = (CameraCharacteristics) obj;
                if (cameraIdProvider.isBackPhysical(characteristics)) {
                    i = CameraCharacteristicsCache.defaultFlag;
                    Optional hasCapability;
                    if (characteristics == null) {
                        hasCapability = Optional.empty();
                    } else {
                        // Scans the available capabilities and records the match in the flag
                        AtomicBoolean found = new AtomicBoolean(false);
                        CameraCharacteristicsCache.getCharacteristicValue(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, characteristics)
                                .ifPresent(new TypedConsumer(found, 0));
                        // If the capabilities key has no value, ifPresent never runs and the flag
                        // stays false. The result is then Optional.of(false) rather than an empty
                        // Optional, and the camera is rejected.
                        hasCapability = Optional.of(found.get());
                    }
                    if ((Boolean) hasCapability.orElse(Boolean.valueOf(false))) {
                        matches = true;
                    }
                }
                return matches;
            default:
                String deviceGroupId = (String) this.operand;
                String cameraId = (String) obj;
                i = GalleryBurstManager.ZERO;
                // Objects.equals treats two nulls as equal, so a null id matches a null operand.
                return Objects.equals(cameraId, deviceGroupId);
        }
    }
}
