/*
 * Contract for querying a device's cameras: ids and names for the back, front and other lenses,
 * their characteristics looked up by numeric or string id, burst and snapshot counts,
 * post-processing mode lists and per-mode support checks. switchCamera takes a camera id and a
 * type code and returns a camera id.
 */
package com.huawei.camera2.ability;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.HashMap;
import java.util.List;

public interface ICameraAbility {
    /**
     * Type codes for switchCamera's cameraType. Together they cover 0 to 6 with no gaps, but they
     * are listed by name rather than by value; for example, BACK_WIDE is 4 and BACK_TELE is 5.
     */
    int CAMERA_TYPE_BACK_DEFAULT = 0;
    int CAMERA_TYPE_BACK_MAIN = 2;
    int CAMERA_TYPE_BACK_MONO = 3;
    int CAMERA_TYPE_BACK_TELE = 5;
    int CAMERA_TYPE_BACK_WIDE = 4;
    int CAMERA_TYPE_FRONT_DEFAULT = 1;
    int CAMERA_TYPE_SUPER_MACRO = 6;

    int getAvailableBurstNum();

    int getAvailableSnapshotNum();

    int getBackCameraId();

    String getBackCameraName();

    String getBayerId();

    SilentCameraCharacteristics getCameraCharacteristics(int cameraId);

    SilentCameraCharacteristics getCameraCharacteristics(String cameraId);

    HashMap<String, SilentCameraCharacteristics> getCameraCharacteristicsMap();

    String getDefaultCameraId();

    int getFrontCameraId();

    String getFrontCameraName();

    String getMonoId();

    List<String>[] getPostProcessModes();

    String getSuperMacroId();

    String getTeleId();

    String getWideAngleId();

    boolean isAutoPopupCamera(Context context);

    boolean isBackFacingCamera(String cameraId);

    boolean isModeSupportedByAlgoPlatform(String modeName, boolean isFrontCamera);

    String switchCamera(String cameraId, int cameraType);
}
