package com.huawei.camera2.ability;

import com.huawei.camera2.impl.cameraservice.utils.PropertiesUtil;

/**
 * CarCameraUtil
 */
public class CarCameraUtil {
    /**
     * Camera id for cms.
     */
    public static final int CAMERA_ID_CMS = 0;

    /**
     * Camera id for driver recorder.
     */
    public static final int CAMERA_ID_DVR = 2;

    /**
     * Camera id for dms.
     */
    public static final int CAMERA_ID_DMS = 1;

    /**
     * Camera id for apa.
     */
    public static final int CAMERA_ID_APA = 3;

    /**
     * Three-state cache so the system property is read at most once, when the first call sees
     * UNKNOWN.
     */
    private static final int UNKNOWN = -1;
    private static final int FALSE = 0;
    private static final int TRUE = 1;

    private static int isCarDisplayProduct = UNKNOWN;

    private CarCameraUtil() {
        //Tool Kit.
    }

    /**
     * Get car default back id
     * @return String
     */
    public static String getCarDefaultBackId() {
        // The default back camera is the CMS camera, so the id is "0".
        return String.valueOf(CAMERA_ID_CMS);
    }

    /**
     * Get default front id
     * @return String
     */
    public static String getCarDefaultFrontId() {
        // The default front camera is the driver recorder, so the id is "2".
        return String.valueOf(CAMERA_ID_DVR);
    }

    /**
     * judge is back camera
     * @param id current id
     * @return true: is back
     */
    public static boolean isBackCameraId(String id) {
        // Matches only "0". A null id gives false and does not throw.
        return getCarDefaultBackId().equals(id);
    }

    /**
     * for car
     * @return true if the product is a car display product.
     */
    public static boolean isCarProduct() {

        // The cache is not synchronized; concurrent first calls may each read the property, with
        // the same result.
        if (isCarDisplayProduct == UNKNOWN) {
            isCarDisplayProduct = PropertiesUtil.getInteger("car_display", FALSE);
        }
        // Only a property value of exactly 1 means a car product; any other number reads as false.
        return isCarDisplayProduct == TRUE;
    }

    /**
     * judge is front camera
     * @param id current id
     * @return true: is front
     */
    public static boolean isFrontCameraId(String id) {
        return getCarDefaultFrontId().equals(id);
    }
}
