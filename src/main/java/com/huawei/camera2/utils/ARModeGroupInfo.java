package com.huawei.camera2.utils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * material group
 *
 */

public class ARModeGroupInfo {
    /**
     * Field names follow the JSON keys through SerializedName, so renaming a field does not change
     * parsing.
     */
    @SerializedName("arGroupName")
    public String arModeGroupName;
    @SerializedName("arGroupNameOversea")
    public String arModeGroupNameOversea;
    @SerializedName("arModes")
    public List<String> arModes;
    @SerializedName("defaultARMaterial")
    public String defaultArMaterial;

    /**
     * get ARGroup Name
     * @return arModeGroupName
     */
    public String getArModeGroupName() {
        return arModeGroupName;
    }

    /**
     * get ARGroup name which for oversea
     * @return arModeGroupNameOversea
     */
    public String getArModeGroupNameOversea() {
        return arModeGroupNameOversea;
    }

    /**
     * get ARModes which are in this group
     * @return ARModes
     */
    public List<String> getArModes() {
        return arModes;
    }

    /**
     * get defaul material of this group
     * @return defaultArMaterial
     */
    public String getDefaultArMaterial() {
        return defaultArMaterial;
    }


    /**
     * get material contains group which in this scene
     * @return material list
     */
    public ArrayList<ArModeInfo> getARModeList() {
        // Returns an empty list, never null, when arModes is null.
        ArrayList<ArModeInfo> arModeInfoList = new ArrayList<>();
        if (arModes != null) {
            for (String item : arModes) {
                // indexOf returns the first match, so a duplicate title gets the rank of its first
                // occurrence; for ["a","b","a"] the ranks are 0, 1, 0.
                ArModeInfo arModeInfo = new ArModeInfo(item, arModes.indexOf(item));
                arModeInfoList.add(arModeInfo);
                Log.d("APPUtil ", "Add " + item + " into List");
            }
        }
        return arModeInfoList;
    }

    /**
     * Package it into a string
     * @return the group name and modes
     */
    @Override
    public String toString() {
        return "ARModeGroupInfo [groupName=" + arModeGroupName + ", groupNameOverSea=" + arModeGroupNameOversea
                + ", arModes=" + arModes + ", defaultMaterial=" + defaultArMaterial + "]";
    }
}
