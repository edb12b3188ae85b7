/*
 * Holds the codes for the front and back cameras and maps them to logical ids.
 */
package com.huawei.camera2.api.plugin.constant;

public class CameraType {
    private CameraType()
    {
    }

    public static final int CAMERA_FRONT = 1;
    public static final int CAMERA_BACK = 2;

    /**
     * Only CAMERA_FRONT maps to 1; any other value, CAMERA_BACK (2) included, maps to 0.
     */
    public static int toLogicalId(int cameraType)
    {
        if(cameraType == CAMERA_FRONT){
            return 1;
        }else{
            return 0;
        }
    }
}
