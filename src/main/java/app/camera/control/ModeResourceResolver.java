/*
 * Picks a string resource id for a mode name: the beauty mode gets one of two ids depending on the
 * camera's portrait capabilities, and every other name is looked up in ModeRegistry's icon map,
 * giving null for a name absent from it.
 */
package app.camera.control;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CameraUtil;

public final class ModeResourceResolver {

    public static Integer getModeIcon(@NonNull SilentCameraCharacteristics characteristics, @NonNull String modeName) {
        Integer iconResId;
        if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)) {
            int aperture = 0;
            boolean smartSupported = CameraUtil.isCameraPortraitModeSupported(characteristics);
            boolean smartBokehSupported = CameraUtil.isCameraPortraitBokehSupported(characteristics);
            boolean specificAperture = CameraUtil.isCameraSpecificPortraitSupported(characteristics);
            boolean subAperture = CameraUtil.isCameraSubPortraitSupported();
            // Any one of the four checks is enough; only when all four are false does the beauty
            // mode get the alternative id instead of the one the registry map holds for it.
            if (smartSupported || smartBokehSupported || specificAperture || subAperture) {
                aperture = 1;
            }
            if (aperture != 0) {
                iconResId = 2131888023;
            } else {
                iconResId = 2131888019;
            }
        } else {
            iconResId = (Integer) ModeRegistry.getModeIconMap().get(modeName);
        }
        return iconResId;
    }
}
