/*
 * Gson model pairing a fold_state number with a list of FoldStateData objects; the accessors read
 * and replace the parsed values unchanged.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CameraTypeData {
    @SerializedName("fold_state")
    private int foldState;
    @SerializedName("fold_state_data")
    private List<FoldStateData> foldStateData;

    public int getFoldState() {
        return this.foldState;
    }

    public List<FoldStateData> getFoldStateData() {
        return this.foldStateData;
    }

    public void setFoldState(int foldState) {
        this.foldState = foldState;
    }

    public void setFoldStateData(List<FoldStateData> foldStateData) {
        this.foldStateData = foldStateData;
    }

    public String toString() {
        return "CameraTypeData [fold_state=" + this.foldState + ", fold_state_data=" + this.foldStateData + "]";
    }
}
