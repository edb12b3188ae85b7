/*
 * Holds one Gson-mapped entry keyed by physical_id, carrying a physical_id_data list of
 * PhysicalIdData for that camera. It is the element type of the mode-level list in FoldStateData.
 * Because physicalId is a primitive int, a missing key leaves it at 0, while a missing list stays
 * null. toString prints both values, and the list prints through its elements' own toString.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data class of resolution info data.
 */
public class ModeNameOrTypeData {
    /**
     * A primitive int, so an entry without this key cannot be told apart from physical id 0.
     */
    @SerializedName("physical_id")
    private int physicalId;

    @SerializedName("physical_id_data")
    private List<PhysicalIdData> physicalIdData;

    public int getPhysicalId() {
        return physicalId;
    }

    public void setPhysicalId(int physicalId) {
        this.physicalId = physicalId;
    }

    public List<PhysicalIdData> getPhysicalIdData() {
        return physicalIdData;
    }

    public void setPhysicalIdData(List<PhysicalIdData> physicalIdData) {
        this.physicalIdData = physicalIdData;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ModeNameData [");
        stringBuilder.append("physicalId=");
        stringBuilder.append(physicalId);
        stringBuilder.append(", physical_id_data=");
        stringBuilder.append(physicalIdData);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
