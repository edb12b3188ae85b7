/*
 * Holds one Gson-mapped entry of resolution JSON: a mode given by mode_type or mode_name, plus a
 * list of per-physical-camera entries (ModeNameOrTypeData). Gson fills each field from the JSON
 * key in its @SerializedName annotation, and keys that are absent leave a field null. The setters
 * allow building or changing the same structure by hand. toString prints the JSON key names with
 * their values, which makes logged values easy to match against the source JSON.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data class of resolution info data.
 */
public class FoldStateData {
    @SerializedName("mode_type")
    private String modeType;

    @SerializedName("mode_name")
    private String modeName;

    /**
     * This nests the next level of the data: each element is keyed by a physical camera id and
     * carries its own list.
     */
    @SerializedName("mode_name_or_type_data")
    private List<ModeNameOrTypeData> modeNameOrTypeData;

    public String getModeName() {
        return modeName;
    }

    public List<ModeNameOrTypeData> getModeNameOrTypeData() {
        return modeNameOrTypeData;
    }

    public String getModeType() {
        return modeType;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public void setModeNameOrTypeData(List<ModeNameOrTypeData> modeNameOrTypeData) {
        this.modeNameOrTypeData = modeNameOrTypeData;
    }

    public void setModeType(String modeType) {
        this.modeType = modeType;
    }

    @Override
    public String toString() {
        // The list is appended through its own toString, so nested entries print inline.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("FoldStateData [");
        stringBuilder.append("mode_type=");
        stringBuilder.append(modeType);
        stringBuilder.append(", mode_name=");
        stringBuilder.append(modeName);
        stringBuilder.append(", mode_name_or_type_data=");
        stringBuilder.append(modeNameOrTypeData);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
