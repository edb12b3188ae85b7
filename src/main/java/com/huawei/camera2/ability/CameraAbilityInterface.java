/*
 * Queries the device's cameras: ids for each physical or logical camera, front and back names,
 * burst and snapshot limits, post-process modes, and characteristics looked up by id or by camera
 * type.
 */
package com.huawei.camera2.ability;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.List;

public interface CameraAbilityInterface {
    /**
     * Camera type codes run from 0 to 10, each used once: front types are 1, 8, 9 and 10, back
     * types are 0 and 2 to 6, and 7 is super macro.
     */
    int CAMERA_TYPE_BACK_DEFAULT = 0;
    int CAMERA_TYPE_BACK_FIRST_TELE = 5;
    int CAMERA_TYPE_BACK_MAIN = 2;
    int CAMERA_TYPE_BACK_MONO = 3;
    int CAMERA_TYPE_BACK_SECOND_TELE = 6;
    int CAMERA_TYPE_BACK_WIDE = 4;
    int CAMERA_TYPE_FRONT_DEFAULT = 1;
    int CAMERA_TYPE_FRONT_SECOND = 10;
    int CAMERA_TYPE_FRONT_TELE = 9;
    int CAMERA_TYPE_FRONT_WIDE = 8;
    int CAMERA_TYPE_SUPER_MACRO = 7;

    void clearDefaultCameraCharacteristics();

    int getAvailableBurstNum();

    int getAvailableSnapshotNum();

    int getBackCameraId();

    String getBackCameraName();

    String getBackMainId();

    String getBayerId();

    String getDefaultCameraId();

    String getFirstTeleId();

    int getFrontCameraId();

    String getFrontCameraName();

    String getFrontMainId();

    String getFrontSubId();

    String getFrontTeleAngleId();

    String getFrontWideAngleId();

    String getLogicalBackCameraId();

    String getLogicalFrontCameraId();

    String getMonoId();

    String getPhysicalFrontCameraId();

    List<String>[] getPostProcessModes();

    String getSecondTeleId();

    String getSuperMacroId();

    String getWideAngleId();

    boolean isAutoPopupCamera(Context context);

    boolean isBackFacingCamera(String cameraId);

    boolean isModeSupportedByAlgoPlatform(String modeName, boolean isFrontCamera);

    void preGetAllCharacteristics();

    String switchCamera(String cameraId, int cameraType);

    SilentCameraCharacteristics getCameraCharacteristics(String cameraId);

    /**
     * The overload is chosen by argument type: an int is read as a CAMERA_TYPE code and a String
     * as a camera id, so an id held as an int must be passed as a String.
     */
    SilentCameraCharacteristics getCameraCharacteristics(int cameraType);
}
