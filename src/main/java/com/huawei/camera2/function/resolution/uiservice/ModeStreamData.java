/*
 * Holds one Gson-mapped entry keyed by an integer camera_type, carrying a camera_type_data list of
 * CameraTypeData for that camera type. Fields are filled from the JSON keys named in
 * @SerializedName. A missing camera_type leaves 0, and a missing list leaves null. toString prints
 * both values using the JSON key names, with the list shown through its elements' toString.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data class of resolution info data.
 */
public class ModeStreamData {
    /**
     * Because this is a primitive int, a missing key reads as 0, the same as a camera type of 0.
     */
    @SerializedName("camera_type")
    private int cameraType;

    @SerializedName("camera_type_data")
    private List<CameraTypeData> cameraTypeData;

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public List<CameraTypeData> getCameraTypeData() {
        return cameraTypeData;
    }

    public void setCameraTypeData(List<CameraTypeData> cameraTypeData) {
        this.cameraTypeData = cameraTypeData;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ModeStreamData [");
        stringBuilder.append("camera_type= ");
        stringBuilder.append(cameraType);
        stringBuilder.append(", camera_type_data= ");
        stringBuilder.append(cameraTypeData);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
