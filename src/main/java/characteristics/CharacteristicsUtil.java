package characteristics;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.List;
import java.util.Map;

/**
 * The filter tables and checks of filter.CharacteristicsUtil under the names that the effect bar and
 * the effect scroll bars call them by.
 */
public final class CharacteristicsUtil {
    /**
     * Holds static lookups only, so it is never created.
     */
    private CharacteristicsUtil() {
    }

    /**
     * Returns the filter ids offered in a mode.
     *
     * @param modeName the mode name
     * @param isFrontCamera whether the front camera is open
     * @return a new list of the filter ids
     */
    public static List getOptionList(String modeName, boolean isFrontCamera) {
        // Forwards to the filter tables; the mode name and camera side together decide which ids
        // come back.
        return filter.CharacteristicsUtil.getFilterIds(modeName, isFrontCamera);
    }

    /**
     * Returns the effect items of the camera's own (dynamic) filters, by id.
     *
     * @return the effect map
     */
    public static Map getEffectMap() {
        return filter.CharacteristicsUtil.getEffectConfigs();
    }

    /**
     * Whether the camera offers its own filters, so the scroll bar shows the dynamic items.
     *
     * @param characteristics the camera characteristics
     * @return true when the camera's filters are supported
     */
    public static boolean isRatioSupported(SilentCameraCharacteristics characteristics) {
        // Same check as readFromCharacteristics, so the two names always agree for the same
        // characteristics.
        return filter.CharacteristicsUtil.isFilterSupported(characteristics);
    }

    /**
     * Reads from the characteristics whether the camera offers its own filters.
     *
     * @param characteristics the camera characteristics
     * @return true when the camera's filters are supported
     */
    public static boolean readFromCharacteristics(SilentCameraCharacteristics characteristics) {
        // Returns exactly what isRatioSupported returns; changing the shared filter check changes
        // both.
        return filter.CharacteristicsUtil.isFilterSupported(characteristics);
    }
}
