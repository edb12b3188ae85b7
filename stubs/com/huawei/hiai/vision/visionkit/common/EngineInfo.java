/*
 * Stand-in for com.huawei.hiai.vision.visionkit.common.EngineInfo of the maker's HiAI vision SDK: the vision engine's version information.
 */
package com.huawei.hiai.vision.visionkit.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder of the vision engine's version information.
 */
public class EngineInfo implements Parcelable {
    /**
     * Reads a value written by {@link #writeToParcel}.
     */
    public static final Parcelable.Creator<EngineInfo> CREATOR = new Parcelable.Creator<EngineInfo>() {
        @Override
        public EngineInfo createFromParcel(Parcel source) {
            return new EngineInfo(source.readString());
        }

        @Override
        public EngineInfo[] newArray(int size) {
            return new EngineInfo[size];
        }
    };

    private final String value;

    /**
     * Creates the holder.
     *
     * @param value the engine version
     */
    public EngineInfo(String value) {
        this.value = value;
    }

    /**
     * Returns the engine version.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }
}
