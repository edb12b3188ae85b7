/*
 * Maps plugin-side mode attributes to the camera's internal values. Camera types become a bit
 * mask, and location names become Location constants, with null and a warning for names it does
 * not know.
 */
package com.huawei.camera2.plugin.external;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.pluginsdk.constant.EpModeAttrs;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.utils.Log;

import java.util.Collection;

public class ExternalAttrsConverter {
    private static final String TAG = "ExternalAttrsConverter";

    private ExternalAttrsConverter() {
    }

    /**
     * Front sets bit 1 and back sets bit 2, so a collection holding both gives 1 | 2 = 3. A null
     * or empty collection, or one holding neither type, gives 2.
     */
    public static int convertCameraType(@Nullable Collection<EpModeAttrs.CameraType> externalCameraType) {
        int internalCameraType = 0;
        if (externalCameraType != null) {
            if (externalCameraType.contains(EpModeAttrs.CameraType.FRONT)) {
                internalCameraType = 0 | 1;
            }
            if (externalCameraType.contains(EpModeAttrs.CameraType.BACK)) {
                internalCameraType |= 2;
            }
        }
        // No known camera type given: fall back to the back camera.
        if (internalCameraType == 0) {
            return 2;
        }
        return internalCameraType;
    }

    @Nullable
    public static Location convertLocation(@NonNull String location) {
        // A string switch calls hashCode on its argument, so passing null here throws
        // NullPointerException instead of reaching the default branch.
        switch (location) {
            case "TipArea":
                return Location.TIP_AREA;
            case "PreviewArea":
                return Location.PREVIEW_AREA;
            default:
                Log.warn(TAG, "convertLocation failed, " + location + " is not defined.");
                return null;
        }
    }
}
