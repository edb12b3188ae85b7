/*
 * Gson data holder for one entry of the resolution JSON, pairing a mode_stream string with its
 * list of mode_stream_data items.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResolutionList {
    /**
     * Gson fills these fields from the JSON keys named in SerializedName, not from the field
     * names.
     */
    @SerializedName("mode_stream")
    private String modeStream;
    @SerializedName("mode_stream_data")
    private List<ModeStreamData> modeStreamData;

    public String getModeStream() {
        return modeStream;
    }

    public void setModeStream(String modeStream) {
        this.modeStream = modeStream;
    }

    public List<ModeStreamData> getModeStreamData() {
        return modeStreamData;
    }

    public void setModeStreamData(List<ModeStreamData> modeStreamData) {
        this.modeStreamData = modeStreamData;
    }

    @Override
    public String toString() {
        return "ResolutionList [mode_stream= " + modeStream + ", mode_stream_data= " + modeStreamData + "]";
    }
}
